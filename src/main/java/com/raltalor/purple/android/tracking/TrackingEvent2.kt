package com.raltalor.purple.android.tracking

import app.tracking.events.ContentEvent

/**
 * The reader opened the content [contentId] named [contentName].
 */
class TrackingEvent2(contentId: String, contentName: String) :
    ContentEvent("PRESENTER_CONTENT_OPENED", contentId, contentName)
