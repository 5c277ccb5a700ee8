/*
 * Callback invoked once a guide sequence finishes, as GuideViewUtil does.
 */
package com.zenbeno.core.interfaces;

public interface IGuideView {
    void guideBack();
}
