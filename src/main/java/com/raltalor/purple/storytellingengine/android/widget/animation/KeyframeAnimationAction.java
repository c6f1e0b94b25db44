package com.raltalor.purple.storytellingengine.android.widget.animation;

import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction;

import java.util.ArrayList;
import java.util.List;

/**
 * A key frame animation: duration in seconds, timing function (url), loop (target) and its key frames.
 */
public class KeyframeAnimationAction extends BaseAction {

    private double duration;
    private String url;
    private String target;
    private final List<KeyframeTransform> keyframes = new ArrayList<>();

    public double getDuration() { return duration; }
    public void setDuration(double duration) { this.duration = duration; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getTarget() { return target; }
    public void setTarget(String target) { this.target = target; }
    public List<KeyframeTransform> getKeyframes() { return keyframes; }
    public void addKeyframe(KeyframeTransform keyframe) { keyframes.add(keyframe); }
}
