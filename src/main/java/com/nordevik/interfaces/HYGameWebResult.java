package com.nordevik.interfaces;

public interface HYGameWebResult {
    /** The reply body, or null when there was none. */
    void result(String res);
}
