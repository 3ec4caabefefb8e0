// Stand-in for the Zendesk SDK: ZendeskCallback, the listener of an SDK call's result.
package com.zendesk.service;

public abstract class ZendeskCallback<T> {

    public abstract void onSuccess(T result);

    public abstract void onError(ErrorResponse error);
}
