/*
 * Shows a list of other apps as a plain ListView, and opening a row sends the user to its market
 * details page. The list depends on the "num" argument: value 1 gives one paid entry, and any
 * other value gives four free entries. Each entry's installed flag is worked out with
 * isAppInstalled at build time and handed to OtherAppListAdapter together with the name, price
 * label, icon and package name.
 */
package com.brinodex.instafusion;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.brinodex.instafusion.helper.OtherAppItems;
import com.brinodex.instafusion.helper.OtherAppListAdapter;

import java.util.ArrayList;
import java.util.List;

public class BrinoDexAllAppsFragment extends Fragment {
    /**
     * Stays 0 when the fragment has no arguments, which falls to the default four-entry list. When
     * arguments exist but lack "num", getInt returns 1 and only the single paid entry is shown.
     */
    int mode = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (getArguments() != null) {
            mode = getArguments().getInt("num", 1);
        }

        List<OtherAppItems> data = new ArrayList<>();

        switch (mode) {
            case 1:
                data.add(new OtherAppItems("Design Creator Pro", "$ 0.99", R.drawable.design_creator_pro, isAppInstalled("com.brinodex.designcreator", container.getContext()), "com.brinodex.designcreator"));
                break;
            default:
                data.add(new OtherAppItems("Effection", "Free", R.drawable.effections_64, isAppInstalled("com.brinodex.effectionspaid", container.getContext()), "com.brinodex.effectionspaid"));
                data.add(new OtherAppItems("Design Creator", "Free", R.drawable.dc_free_icon, isAppInstalled("com.brinodex.sketch", container.getContext()), "com.brinodex.sketch"));
                data.add(new OtherAppItems("Grab & Fly", "Free", R.drawable.grab_n_fly_64, isAppInstalled("com.brinodex.grabandfly", container.getContext()), "com.brinodex.grabandfly"));
                data.add(new OtherAppItems("Stroboscope Camera", "Free", R.drawable.stroboscopy, isAppInstalled("com.brinodex.stroboscope", container.getContext()), "com.brinodex.stroboscope"));
                break;
        }

        // Every context here comes from the container, which must therefore be non-null when the
        // view is created.
        OtherAppListAdapter adapter = new OtherAppListAdapter(container.getContext(), data);
        ListView listView = new ListView(container.getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's OtherAppItems is read back from the adapter by position, so its
                // package name matches the tapped row.
                OtherAppItems item = (OtherAppItems) parent.getItemAtPosition(position);
                Uri uri = Uri
                        .parse("market://details?id=" + item.getPackageNameOfTheApp());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // ActivityNotFoundException is thrown when nothing on the device handles the
                // market scheme; it is turned into a toast instead of a crash.
                try {
                    container.getContext().startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(container.getContext(), "Couldn't Launch the play store", Toast.LENGTH_SHORT).show();
                }
            }

        });

        return listView;
    }

    /**
     * Only whether getPackageInfo throws matters; its result is discarded, and
     * NameNotFoundException means the package is absent.
     */
    private boolean isAppInstalled(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

}
