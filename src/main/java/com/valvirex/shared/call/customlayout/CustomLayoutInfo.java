/*
 * A request built through setters and serialized as a whole; it has no getters.
 */
package com.valvirex.shared.call.customlayout;

import java.util.List;

/**
 * The layout the app asks the engine for, sent as JSON with the keys of CallConst: layoutMode
 * ("1+N" or "NxM"), immediate, forceUpdate and layoutElements.
 */
public class CustomLayoutInfo {

    private String layoutMode;

    private boolean immediate;

    private boolean forceUpdate;

    private List<CustomLayoutElement> layoutElements;

    public void setLayoutMode(String layoutMode) {
        this.layoutMode = layoutMode;
    }

    public void setImmediate(boolean immediate) {
        this.immediate = immediate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    /**
     * The setter is named layoutInfos but fills layoutElements. A field-based serializer such as
     * Gson uses the field name as the JSON key.
     */
    public void setLayoutInfos(List<CustomLayoutElement> layoutElements) {
        this.layoutElements = layoutElements;
    }
}
