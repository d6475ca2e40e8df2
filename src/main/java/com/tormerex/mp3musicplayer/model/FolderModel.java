/*
 * Holds a folder's display name and path as a mutable pair, with a plain getter and setter for
 * each. Being Serializable, it can be written with Java object serialization.
 */
package com.tormerex.mp3musicplayer.model;

import java.io.Serializable;

public class FolderModel implements Serializable {


    /**
     * Package-private, so other classes in the model package can read and write both fields
     * without the accessors.
     */
    String rootFolderName;
    String rootFolderPath;



        public FolderModel(String rootFolderName,String rootFolderPath)
        {
            this.rootFolderName = rootFolderName;
            this.rootFolderPath = rootFolderPath;
        }

    public String getRootFolderName() {
        return rootFolderName;
    }

    public void setRootFolderName(String rootFolderName) {
        this.rootFolderName = rootFolderName;
    }

    public String getRootFolderPath() {
        return rootFolderPath;
    }

    public void setRootFolderPath(String rootFolderPath) {
        this.rootFolderPath = rootFolderPath;
    }
}
