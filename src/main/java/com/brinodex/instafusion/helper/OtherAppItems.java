/*
 * Immutable row data for the other apps list: name, price text, icon drawable id, installed flag
 * and package name. All are set once in the constructor and only read back through getters;
 * OtherAppListAdapter reads all of them except the package name.
 */
package com.brinodex.instafusion.helper;

/**
 * One row of the other apps list.
 */
public class OtherAppItems {
    private final String nameOfTheApp;
    private final String priceOfTheApp;
    /**
     * A drawable resource id, which the adapter passes to setImageResource.
     */
    private final int iconOfTheApp;
    private final boolean installed;
    private final String packageNameOfTheApp;

    public OtherAppItems(String nameOfTheApp, String priceOfTheApp, int iconOfTheApp, boolean installed, String packageNameOfTheApp) {
        this.nameOfTheApp = nameOfTheApp;
        this.priceOfTheApp = priceOfTheApp;
        this.iconOfTheApp = iconOfTheApp;
        this.installed = installed;
        this.packageNameOfTheApp = packageNameOfTheApp;
    }

    public String getNameOfTheApp() {
        return nameOfTheApp;
    }

    public String getPriceOfTheApp() {
        return priceOfTheApp;
    }

    public int getIconOfTheApp() {
        return iconOfTheApp;
    }

    public boolean isInstalled() {
        return installed;
    }

    public String getPackageNameOfTheApp() {
        return packageNameOfTheApp;
    }
}
