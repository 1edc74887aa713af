package com.torratec.installtool;

import com.torratec.installtool.models.SelfReport;

/**
 * Implemented by the host app that starts FieldToolActivityAAR and registers itself through
 * MyApp.setCallback. Both methods are called on the main (UI) thread.
 */
public interface ITCallback {

    /**
     * A Tempo was paired. tempoSerial is the device serial from its raw_beacons reply, "" when
     * the reply carried none.
     */
    void onSuccess(String tempoSerial);

    /**
     * The troubleshoot screen is left. selfReport is the report shown; when none arrived it is
     * null after back or the up arrow, and after the home item a placeholder whose isValAvail() is
     * false (isNavToHome() is true after the home item either way).
     */
    void onRecordTroubleshootTempoLogs(SelfReport selfReport);
}
