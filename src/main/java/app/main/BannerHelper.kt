package app.main

typealias BannerHelper = AdPresenter
