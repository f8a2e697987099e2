package com.cynolor.kquestions.eventmessage;

/**
 * EventBus event for MainActivity: tag 1 shows the course tab, tag 2 logs out.
 */
public class EventMessage {

    /**
     * Only 1 and 2 have a meaning for MainActivity.
     */
    private int tag;

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }
}
