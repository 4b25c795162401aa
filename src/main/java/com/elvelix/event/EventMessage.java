package com.elvelix.event;

/**
 * An EventBus message: a type code, an optional text and an optional payload.
 */
public class EventMessage {
    private int type;
    private String message;
    public Object data;

    public EventMessage(String message) {
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
