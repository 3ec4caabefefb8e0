// Stand-in for the Zendesk SDK: BaseZendeskFeedbackConfiguration, what a new support request is set up
// with; the app's subclass names its subject.
package com.zendesk.sdk.model.request;

public abstract class BaseZendeskFeedbackConfiguration {

    public abstract String getRequestSubject();
}
