package com.lidroid.xutils.http;

/**
 * Stand-in for xUtils 2's ResponseInfo: what a finished request hands to onSuccess. For a
 * download, result is the written file.
 */
public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
