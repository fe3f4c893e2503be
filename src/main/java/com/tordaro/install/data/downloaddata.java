/*
 * Mutable record for one downloadable item. It holds descriptive item fields plus local state such
 * as file path, progress and a list of OBB file paths. addObbPath maintains that list so that a
 * newer main or patch OBB replaces an older one of the same kind. tryToGameItemData converts the
 * record into a GameItemData.
 */
package com.tordaro.install.data;

import android.graphics.Bitmap;

import app.install.XapkInstaller;
import app.net.GameUtils;

import java.util.regex.Matcher;

public class downloaddata {
    public int id;
    public String name;
    public String downurl;
    public String packagename;
    public int versioncode;
    public String filetype;
    public String version;
    public String filepath;
    public float fdownprogress;
    public float lsize;
    public String obbPaths[];
    public int downtype = 0;
    public String gameid ="";
    public String img;		//游戏图片LOGO
    public Bitmap bmpimg;
    public String introduction;// 介绍
    public String filesize;		// 大小
    public String tags;		//游戏标签
    public String type;			// 游戏类型
    public String android_version;
    public downloaddata() {
        this.img = "";
        this.bmpimg = null;
        this.filepath = "";
        this.fdownprogress = 0.0f;
        this.lsize = 0;
    }

    /**
     * Each existing path is compared with the new one using group 1 of the XapkInstaller patterns,
     * main first and patch only if either path misses the main pattern. The first older entry
     * whose number is lower is overwritten, and the method returns. Example: old 3 and new 5
     * replaces; new 3 or 2 does not. If nothing is replaced, the path is appended, so a duplicate
     * path is added again.
     */
    public downloaddata addObbPath(String path){
        if(obbPaths != null){
            for (int i = 0; i < obbPaths.length; i++) {
                String oldPath = obbPaths[i];
                boolean isReplace = false;
                Matcher newMainObbMatcher = XapkInstaller.mainObbPattern.matcher(path);
                Matcher oldMainObbMatcher = XapkInstaller.mainObbPattern.matcher(oldPath);
                if(newMainObbMatcher.find() && oldMainObbMatcher.find()){
                    int newObbVersion = Integer.parseInt(newMainObbMatcher.group(1));
                    int oldObbVersion = Integer.parseInt(oldMainObbMatcher.group(1));
                    if(newObbVersion > oldObbVersion) isReplace =true;
                }else{
                    Matcher newPatchObbMatcher = XapkInstaller.patchObbPattern.matcher(path);
                    Matcher oldPatchObbMatcher = XapkInstaller.patchObbPattern.matcher(oldPath);
                    if(newPatchObbMatcher.find() && oldPatchObbMatcher.find()){
                        int newObbVersion = Integer.parseInt(newPatchObbMatcher.group(1));
                        int oldObbVersion = Integer.parseInt(oldPatchObbMatcher.group(1));
                        if(newObbVersion > oldObbVersion) isReplace =true;
                    }
                }
                if(isReplace){
                    obbPaths[i] = path;
                    return this;
                }
            }
            // Grows the array by one and copies the old entries. The new path goes into the last
            // slot below, which is also the only slot of a freshly created one-element array.
            String[] newObbPaths = new String[obbPaths.length + 1];
            System.arraycopy(obbPaths, 0, newObbPaths, 0, obbPaths.length);
            obbPaths = newObbPaths;
        }else{
            obbPaths = new String[1];
        }
        obbPaths[ obbPaths.length -1] = path;
        return this;
    }
    /**
     * Returns null if any step throws, for example when a field GameItemData needs is missing.
     */
    public GameItemData tryToGameItemData(){
        GameItemData data = null;
        try {
             data = new GameItemData(this.gameid,
                    this.img,
                    this.name,
                    this.type,
                     (long) GameUtils.parseSize(this.filesize),
                    this.tags,
                    this.downurl, this.introduction,this.android_version);
        }catch (Exception ignore){}
        return data;
    }
}
