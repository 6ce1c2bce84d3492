/*
 * A read-only roster snapshot whose fields, like RosterElement's, come only from deserialization.
 * Until filled, both lists are null and both ids are 0. The getters return the lists themselves,
 * not copies.
 */
package com.valvirex.shared.call;

import java.io.Serializable;
import java.util.List;

/**
 * The meeting roster the engine reports: the participants, the ones sending content, the active
 * speaker and the content sender.
 */
public class RosterInfo implements Serializable {

    private static final long serialVersionUID = 8254519913522911357L;

    private int contentSenderPid;

    private int activeSpeakerPid;

    private List<RosterElement> rosterElements;

    private List<RosterElement> contentRosterElements;

    public int getContentSenderPid() {
        return contentSenderPid;
    }

    public int getActiveSpeakerPid() {
        return activeSpeakerPid;
    }

    public List<RosterElement> getRosterElements() {
        return rosterElements;
    }

    public List<RosterElement> getContentRosterElements() {
        return contentRosterElements;
    }

    @Override
    public String toString() {
        // Prints each element through RosterElement.toString, so long rosters give long lines.
        return "RosterInfo{contentSenderPid=" + contentSenderPid + ", activeSpeakerPid="
                + activeSpeakerPid + ", rosterElements=" + rosterElements
                + ", contentRosterElements=" + contentRosterElements + "}";
    }
}
