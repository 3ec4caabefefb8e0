// Stand-in for the Zendesk SDK: Identity, who the support screens act for.
package com.zendesk.sdk.model.access;

public interface Identity {
}
