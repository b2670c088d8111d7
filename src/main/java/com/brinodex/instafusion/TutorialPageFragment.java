/*
 * Shows one page of a tutorial. The "num" argument picks which image becomes the background of the
 * image view, and page 6 also removes the store, video and skip labels. Skip hands control back to
 * the host activity through lastFragment. The video label opens a web link in an outside app.
 */
package com.brinodex.instafusion;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class TutorialPageFragment extends Fragment {
    /**
     * Page index read from the "num" argument; it stays 0 when no arguments were set, so the first
     * image is shown.
     */
    int mode = 0;
    private GifWebView gifView;
    /**
     * Starts true and nothing in this class changes it. When true, the store label reads Purchased
     * and page 6 shows blend5_8 instead of blend5_7.
     */
    boolean blendPack5 = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial_page,container,false);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // getInt returns 0 when the key is absent, so a bundle without "num" also lands on
            // page 0.
            mode = bundle.getInt("num");
        }

        TextView store = (TextView)view.findViewById(R.id.tutorialToStore);
        if(blendPack5){
            store.setText("Purchased");
        } else{
            view.findViewById(R.id.tutorialToStore).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        TextView skip = (TextView)view.findViewById(R.id.tutorialSkip);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the host to be a BlendTutorialActivity; any other host throws
                // ClassCastException when Skip is tapped.
                BlendTutorialActivity activity = (BlendTutorialActivity)getActivity();
                activity.lastFragment();
            }
        });

        TextView video = (TextView)view.findViewById(R.id.tutorialVideo);
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW lets the system choose an app for the link; startActivity throws
                // ActivityNotFoundException if no installed app can handle it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/YHQLs_ftzG8"));
                startActivity(intent);
            }
        });

        gifView = (GifWebView) view.findViewById(R.id.imgDisp);

        // Pages 0 to 5 map to blend5_1 to blend5_6, index plus one, so mode 3 shows blend5_4. Any
        // index below 0 or above 6 leaves the image view's background as the layout set it.
        switch(mode){
            case 2:
                view.findViewById(R.id.imgDispImageView).setBackgroundResource(R.drawable.blend5_3);
                break;
            case 3:
                view.findViewById(R.id.imgDispImageView).setBackgroundResource(R.drawable.blend5_4);
                break;
            case 4:
                view.findViewById(R.id.imgDispImageView).setBackgroundResource(R.drawable.blend5_5);
                break;
            case 5:
                view.findViewById(R.id.imgDispImageView).setBackgroundResource(R.drawable.blend5_6);
                break;
            case 0:
                view.findViewById(R.id.imgDispImageView).setBackgroundResource(R.drawable.blend5_1);
                break;
            case 1:
                view.findViewById(R.id.imgDispImageView).setBackgroundResource(R.drawable.blend5_2);
                break;
            case 6:
                // GONE rather than INVISIBLE, so the three removed labels take no space on this
                // page.
                view.findViewById(R.id.tutorialToStore).setVisibility(View.GONE);
                view.findViewById(R.id.tutorialVideo).setVisibility(View.GONE);
                view.findViewById(R.id.tutorialSkip).setVisibility(View.GONE);
                if(blendPack5) {
                    view.findViewById(R.id.imgDispImageView).setBackgroundResource(R.drawable.blend5_8);
                    // This break leaves the whole switch, so the else branch and its click
                    // listener are skipped.
                    break;
                }
                else {
                    view.findViewById(R.id.imgDispImageView).setBackgroundResource(R.drawable.blend5_7);
                    view.findViewById(R.id.imgDispImageView).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
                break;
            default:
                break;
        }

        return view;
    }

    private class MyWebViewClient extends WebViewClient {

        // Loads every requested link inside the same WebView.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
