package com.torratec.installtool;

import com.torratec.installtool.models.SelfReport;

/**
 * Implemented by the host app that starts FieldToolActivityAAR and registers itself through
 * MyApp.setCallback. Both methods are called on the thread that delivered the Tempo's reply.
 */
public interface ITCallback {

    /**
     * A Tempo was paired. tempoSerial is the device serial from its raw_beacons reply, "" when
     * the reply carried none.
     */
    void onSuccess(String tempoSerial);

    /**
     * The troubleshoot screen is left. selfReport is the report shown, or null when none arrived.
     */
    void onRecordTroubleshootTempoLogs(SelfReport selfReport);
}
