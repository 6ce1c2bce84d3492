/*
 * One element of a custom layout. reso has only a setter, so within this class it is set but never
 * read back.
 */
package com.valvirex.shared.call.customlayout;

/**
 * One participant of a custom layout, with the resolution asked for its video.
 */
public class CustomLayoutElement {

    private int participantId;

    private Reso reso;

    public int getParticipantId() {
        return participantId;
    }

    public void setParticipantId(int participantId) {
        this.participantId = participantId;
    }

    public void setReso(Reso reso) {
        this.reso = reso;
    }
}
