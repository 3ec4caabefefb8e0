// Stand-in for the Zendesk SDK: AnonymousIdentity, an identity made of an e-mail and an external id.
package com.zendesk.sdk.model.access;

public class AnonymousIdentity implements Identity {

    private final String email;
    private final String externalId;

    private AnonymousIdentity(String email, String externalId) {
        this.email = email;
        this.externalId = externalId;
    }

    /** What the support screens show for the identity. */
    @Override
    public String toString() {
        return "email: " + email + "\nexternal id: " + externalId;
    }

    public static class Builder {
        private String email;
        private String externalId;

        public Builder withEmailIdentifier(String email) {
            this.email = email;
            return this;
        }

        public Builder withExternalIdentifier(String externalId) {
            this.externalId = externalId;
            return this;
        }

        public Identity build() {
            return new AnonymousIdentity(email, externalId);
        }
    }
}
