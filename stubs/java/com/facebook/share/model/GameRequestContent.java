// Stand-in for the Facebook SDK's GameRequestContent: what a game request dialog sends.
package com.facebook.share.model;

/**
 * Unlike the SDK class, it has no getters, so built fields can't be read back, and ActionType
 * lacks ASKFOR and TURN.
 */
public class GameRequestContent {
    public enum ActionType {
        SEND
    }

    private final String title;
    private final String message;
    private final ActionType actionType;
    private final String objectId;
    private final String data;

    private GameRequestContent(Builder builder) {
        title = builder.title;
        message = builder.message;
        actionType = builder.actionType;
        objectId = builder.objectId;
        data = builder.data;
    }

    public static class Builder {
        private String title;
        private String message;
        private ActionType actionType;
        private String objectId;
        private String data;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder setObjectId(String objectId) {
            this.objectId = objectId;
            return this;
        }

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
