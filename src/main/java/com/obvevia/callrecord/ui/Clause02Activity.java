package com.obvevia.callrecord.ui;

/**
 * The privacy policy, the page PrivacyDialog links second.
 */
public class Clause02Activity extends ClauseActivity {
    {
        pageUrl = "http://docs.example/appsversion/callrecord_yszc.html";
    }
}
