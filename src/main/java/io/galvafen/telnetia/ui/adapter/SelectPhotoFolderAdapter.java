/*
 * Lists photo folders for picking, with one row per key of a map from folder name to that folder's
 * SysImageInfo list. The folder names are kept in a separate list, sorted by how many images each
 * folder holds with the largest first, and adapter positions index into that list. Each row shows
 * the folder's first image, preferring its thumbnail path, along with the folder name and image
 * count. updateFolders swaps the map and rebuilds the sorted names.
 */
package io.galvafen.telnetia.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.bean.SysImageInfo;
import io.galvafen.library.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SelectPhotoFolderAdapter extends BaseAdapter {
    private Map<String, ArrayList<SysImageInfo>> folders;
    private LayoutInflater layoutInflater;
    private List<String> folderNames;
    private Context context;

	public SelectPhotoFolderAdapter(Context context, Map<String, ArrayList<SysImageInfo>> folders) {
        this.context = context;
		this.folders = folders;
		layoutInflater = LayoutInflater.from(context);
        folderNames = getFolderNames(folders);
	}


    /**
     * Collects every key of the map and then sorts the keys by list size, largest first. The
     * comparator looks each name up again, so every key must map to a non-null list.
     */
    private List<String> getFolderNames(final Map<String, ArrayList<SysImageInfo>> folders) {
        Iterator<java.util.Map.Entry<String, ArrayList<SysImageInfo>>> iter = folders.entrySet().iterator();
        List<String> folderNames = new ArrayList<String>();

        while (iter.hasNext()) {
            Map.Entry<String, ArrayList<SysImageInfo>> entry = iter.next();
            String key = entry.getKey();
            folderNames.add(key);
        }
        Collections.sort(folderNames, new Comparator<String>() {
            public int compare(String folderName1, String folderName2) {
                ArrayList<SysImageInfo> value1 = folders.get(folderName1);
                ArrayList<SysImageInfo> value2 = folders.get(folderName2);
                Integer size1 = value1.size();
                Integer size2 = value2.size();
                // The arguments are reversed to sort in descending order. Comparing a folder of 3
                // images with one of 7 gives 7.compareTo(3) > 0, so the folder of 7 comes first.
                // Folders of equal size keep the map's iteration order, because Collections.sort
                // is stable.
                return size2.compareTo(size1);
            }
        });
        return folderNames;
    }

    @Override
	public int getCount() {
		return folderNames.size();
	}

	@Override
	public String getItem(int position) {
		return folderNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The name list is rebuilt along with the map because getCount and setViewData read names from
	 * it and look them up in the new map.
	 */
	public void updateFolders(HashMap<String, ArrayList<SysImageInfo>> aFolders) {
		this.folders = aFolders;
        folderNames = getFolderNames(folders);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_list_folders, null);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
			// View lookups run only when a row is first inflated; recycled rows reuse the holder
			// stored in the tag.
			initConvertView(convertView, viewHolder);
		} else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        setViewData(viewHolder, position);
		return convertView;
	}

	private void initConvertView(View convertView, ViewHolder viewHolder) {
		viewHolder.aIvShow = (ImageView) convertView.findViewById(R.id.iv_folder_show);
		viewHolder.aTvCount = (TextView) convertView.findViewById(R.id.tv_folder_count);
		viewHolder.aTvName = (TextView) convertView.findViewById(R.id.tv_folder_name);
	}
	
	
	private void setViewData(ViewHolder viewHolder, int position) {
		String folderName = folderNames.get(position);
		List<SysImageInfo> aList = folders.get(folderName);

		int countImg = 0;
		// For a folder with an empty list, the row's image and texts are left untouched.
		if (aList.size() > 0 ) {
			SysImageInfo aFileInfo = aList.get(0);
			countImg = aList.size();
			
			// Falls back to the full image path when the folder's first image has no thumbnail
			// path.
			String imgPath = aFileInfo.getThumbPath();
			if (StringUtils.isEmpty(imgPath)) {
				imgPath = aFileInfo.getPath();	
			}
			Glide
                .with(context)
                .load(imgPath)
                .centerCrop()
                .placeholder(R.drawable.ic_default_pic)
                .into(viewHolder.aIvShow);
			viewHolder.aTvName.setText(folderName);
			// Shows the count in parentheses, for example "(7)" for a folder of seven images.
			viewHolder.aTvCount.setText(String.format("(%s)", countImg));
		}
	}
	
	class ViewHolder {
		ImageView aIvShow;
		TextView aTvName;
		TextView aTvCount;
	}
	
}
