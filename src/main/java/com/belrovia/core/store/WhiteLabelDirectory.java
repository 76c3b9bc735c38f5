package com.belrovia.core.store;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.util.ContextUtil;
import com.belrovia.core.util.ImageResolutionUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Keeps downloaded white-label files under the app's private "root" directory, and can move that
 * tree aside to "stash_root" and back.
 */
public class WhiteLabelDirectory
{

    public static WhiteLabelDirectory instance;
    public AssetManager unitTestAssetManager;

    public static WhiteLabelDirectory getInstance() {

        if(instance == null) {
            instance = new WhiteLabelDirectory();
        }

        return instance;
    }

    public void stashRootDirectory()
    {
        // renameTo returns a boolean that is ignored here, so a failed stash goes unnoticed.
        getRoot().renameTo(getStashedRoot());
    }

    public void deleteStashRootDirectory()
    {
        // File.delete only removes an empty directory, so the stash's files go first.
        deleteTree(getStashedRoot());
    }

    private void deleteTree(File file)
    {
        File[] children = file.listFiles();
        if(children != null) {
            for(File child : children)
                deleteTree(child);
        }
        file.delete();
    }

    public void reinstantiateStashRootDirectory()
    {
        // Because the root directory is deleted first, the rename back succeeds only when the root
        // is empty or missing.
        getRoot().delete();
        getStashedRoot().renameTo(getRoot());
    }


    /**
     * Saves a file into the White Label Directory
     * @param relativePath relative path from the White Label Directory Root
     * @param inputStream stream to persist.
     * @return boolean on success or failure.
     */
    public boolean saveFile(String relativePath, InputStream inputStream){

        File root = getRoot();
        File saveLocation = new File( root, relativePath);

        // Creates any missing parent folders so that nested relative paths can be written.
        saveLocation.getParentFile().mkdirs();

        Log.i("File path", saveLocation.getAbsolutePath());

        try {
            saveLocation.createNewFile();
            //todo should we check file overwrite here? It seems it is always overwriting and that would be a good default value.
            FileOutputStream fout = new FileOutputStream(saveLocation);
            byte[] buffer = new byte[1024];
            int l = 0;

            // Copies 1 KB at a time until read returns -1 at the end of the stream.
            try {
                while((l = inputStream.read(buffer)) > 0)
                    fout.write(buffer, 0, l);
            } finally {
                // Both streams are closed whether or not the copy throws.
                fout.close();
                inputStream.close();
            }
            return true;
        } catch (Exception e) {
            Log.e(WhiteLabelDirectory.this.getClass().getName().toString() + "#saveFile", "Error saving file: " + relativePath, e);
            return false;
        }



    }

    /**
     * Retrieves an InputStream of a given file. Relative path from White Label root.
     * @param relativePath relative path from the White Label Directory Root
     * @return The InputStream to the file, or null if it could not be opened.
     */
    public InputStream getFile(String relativePath)
    {
        try{

            // During unit tests, files are read from the injected asset manager rather than from
            // disk.
            if(ApplicationSpecificConstants.unit_testing_flag){
                //todo there is a bug here where the asset path expects a single extension after the filename.
                //todo   however, we have multiple .png files to keep the file name constant across the file structure.
                relativePath = relativePath.replace(".png.png", ".png");
                return getUnitTestAssetManager().open(relativePath);
            }

            if(ApplicationSpecificConstants.ARSHADS_VERSION){
                String intermediatePath = "power20_root/applications/" + ApplicationSpecificConstants.getAppName() + "/" + relativePath;
                //assets are grouped by screen density, so insert the closest density folder before the file name
                int lastSlashIndex = intermediatePath.lastIndexOf("/");
                // For example, "a/b.png" becomes "a/<density>/b.png", using the closest density
                // folder.
                intermediatePath = intermediatePath.substring(0,lastSlashIndex) + "/" + ImageResolutionUtil.getInstance().getClosestDensity() + intermediatePath.substring(lastSlashIndex);
                try {
                    return ContextUtil.getApplicationContext().getAssets().open(intermediatePath);
                } catch (IOException e) {
                    //if we were unable to open the file at that density, fall back to the path without a density folder.
                    return ContextUtil.getApplicationContext().getAssets().open("power20_root/applications/" + ApplicationSpecificConstants.getAppName() + "/" + relativePath);
                }
            }

            // Otherwise the file is read from the private root directory, and null is returned if
            // it is missing.
            File root = getRoot();
            File saveLocation = new File(root, relativePath);
            return new FileInputStream(saveLocation);
        } catch (Exception e) {
            Log.e(WhiteLabelDirectory.this.getClass().getName().toString() + "#getFile", "Error retrieving file.", e);
            return null;
        }


    }


    public File getRoot()
    {
        return ContextUtil.getApplicationContext().getDir("root", Context.MODE_PRIVATE);
    }

    public File getStashedRoot()
    {
        return ContextUtil.getApplicationContext().getDir("stash_root", Context.MODE_PRIVATE);
    }

    public AssetManager getUnitTestAssetManager() {
        return unitTestAssetManager;
    }

    public void setUnitTestAssetManager(AssetManager unitTestAssetManager) {
        this.unitTestAssetManager = unitTestAssetManager;
    }
}
