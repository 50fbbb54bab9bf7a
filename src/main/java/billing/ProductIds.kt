package billing

typealias ProductIds = s5.ProductLists
