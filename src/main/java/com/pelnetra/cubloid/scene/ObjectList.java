package com.pelnetra.cubloid.scene;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages a list of objects
 *
 */
public class ObjectList {

    /**
     * Board is one such list; tiles add their scene objects here in onAdd.
     */
    public final List<SceneObject> objects = new ArrayList<SceneObject>();
    
}
