package com.google.android.material.internal;

import app.media.TaggedDelegate;
import executors.ExecutorHolder;

/** The app's executors: {@code c} runs background work, {@code d} holds the main-thread Handler. */
public final class z_2 {
    public final ExecutorHolder c = new ExecutorHolder();
    public final TaggedDelegate d = new TaggedDelegate(18);
}
