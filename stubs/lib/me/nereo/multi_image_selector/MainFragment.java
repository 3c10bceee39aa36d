// Stand-in for the local multi-image-selector's MainFragment: a grid of picked images that opens MultiImageSelectorActivity.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.wxf.sanjian.R;

import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.adapter.MainGridAdapter2;
import me.nereo.multi_image_selector.bean.Image;

/**
 * Subclasses with their own layout get the grid when it holds a GridView with id
 * fragment_main_gridview; without their own onCreateView they get mis_fragment_main (grid and a
 * "commit" button).
 */
public class MainFragment extends Fragment implements MainGridAdapter2.Callback {

    private static final int REQUEST_IMAGE = 0x4D49;
    private static final int MAX_SELECT_COUNT = 9;

    protected ArrayList<String> mSelectPath = new ArrayList<String>();
    /** Set when the user ticked "原图": upload the picked files as they are. */
    protected boolean isYuantu;
    protected MainGridAdapter2 mainGridAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mis_fragment_main, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mainGridAdapter = new MainGridAdapter2(getActivity(), this);
        mainGridAdapter.setData(toImages(mSelectPath));
        GridView gridView = getView() == null ? null : (GridView) getView().findViewById(R.id.fragment_main_gridview);
        if (gridView == null) {
            return;
        }
        gridView.setAdapter(mainGridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == mSelectPath.size()) {
                    Intent intent = new Intent(getActivity(), MultiImageSelectorActivity.class);
                    intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
                    intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, MAX_SELECT_COUNT);
                    intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
                    intent.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, mSelectPath);
                    startActivityForResult(intent, REQUEST_IMAGE);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_IMAGE || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        ArrayList<String> result = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
        isYuantu = data.getBooleanExtra(MultiImageSelectorActivity.EXTRA_YUANTU, false);
        mSelectPath.clear();
        if (result != null) {
            mSelectPath.addAll(result);
        }
        if (mainGridAdapter != null) {
            mainGridAdapter.setData(toImages(mSelectPath));
        }
    }

    @Override
    public void callbackDelete(String path) {
        if (mSelectPath.remove(path) && mainGridAdapter != null) {
            mainGridAdapter.setData(toImages(mSelectPath));
        }
    }

    protected List<Image> toImages(ArrayList<String> paths) {
        List<Image> images = new ArrayList<Image>();
        if (paths != null) {
            for (String path : paths) {
                Image image = new Image();
                image.path = path;
                images.add(image);
            }
        }
        return images;
    }
}
