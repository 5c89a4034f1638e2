package com.immomo.resdownloader.manager;

import java.io.File;

/**
 * Stand-in for the model resource downloader: no download. A model is the file of that name in
 * the folder named by the system property "mediasdk.model.dir". Not the real library.
 */
public class ModelResourceManager {
    private static final String MODEL_DIR_PROPERTY = "mediasdk.model.dir";

    private static final ModelResourceManager INSTANCE = new ModelResourceManager();

    public static ModelResourceManager getInstance() {
        return INSTANCE;
    }

    public File getResource(String name) {
        String dir = System.getProperty(MODEL_DIR_PROPERTY);
        if (dir == null || name == null) {
            return null;
        }
        File file = new File(dir, name);
        return file.exists() ? file : null;
    }

    public File getResourceThenLoad(String name) {
        return getResource(name);
    }
}
