/*
 * Lets the user browse folders under external storage and pick one or more files, returning their
 * absolute paths to the caller. onCreate reads an optional FileListIntentParam for an extension
 * filter and single-pick mode, then loadList rebuilds folderList from mPath: sorted visible
 * subfolders, a ".." entry when below the start folder, then sorted matching files. Tapping a
 * folder changes mPath and reloads, while tapping a file toggles its path in fileList. OK returns
 * fileList as a String array extra named "fileList", and the close button cancels with no data.
 */
package com.sz.fspmobile.api.ui;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sz.fspmobile.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FileListActivity extends ListActivity {
	
	/**
	 * Rows shown by the adapter, rebuilt by each loadList call, with folders first and then files.
	 */
	private ArrayList<FileItem> folderList = null;
	/**
	 * Selected files as absolute paths; because full paths are kept, picks made in different
	 * folders accumulate until OK is pressed.
	 */
	private ArrayList<String> fileList = new ArrayList<String>();
	/**
	 * Starts at the external storage root, which is also the highest folder the user can reach,
	 * since ".." is only offered below it.
	 */
	private File mPath = new File(Environment.getExternalStorageDirectory() + "");
	/**
	 * Stack of folder names entered below the start folder, popped by ".." to rebuild mPath.
	 */
	private ArrayList<String> visitDirectoryPath = new ArrayList<String>();
	private boolean isRoot = true;
	/**
	 * Upper-cased extensions without dots, or null when every file is shown.
	 */
	private String[] fileExtension = null;
	
	private ImageButton btnClose;
	private Button btnOk;
	/**
	 * When true, the first file picked closes the picker at once.
	 */
	private boolean singleMode = false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileListIntentParam param = (FileListIntentParam)getIntent().getParcelableExtra("param");
        if (param != null) {
        	String tmp = param.getFileExtensions();
        	if (tmp != null && tmp.length() > 0) {
        		// Upper-casing here and in the filter makes matching case-insensitive, e.g.
        		// "pdf,jpg" becomes {"PDF","JPG"} and matches "Scan.Pdf".
        		fileExtension = tmp.toUpperCase().split(",");
        	}
        	singleMode = param.isSingleMode();
        }

        setContentView(R.layout.fsp_api_file_picker);

        btnClose = (ImageButton)findViewById(R.id.btnClose);
        btnOk = (Button)findViewById(R.id.btnOk);
        
        // Listeners can only be attached after findViewById has filled both button fields.
        buttonEventSetting();

        loadList();
    }
    
    private void buttonEventSetting() {
    	btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
    	btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies the selection into a plain array so it can travel as a String[] extra.
				String[] path = new String[fileList.size()];
				for (int i = 0; i < fileList.size(); i++) {
					path[i] = fileList.get(i);
				}
				Intent intent = new Intent();
				intent.putExtra("fileList", path);
				
				setResult(RESULT_OK, intent);
				finish();
			}
		});
    }   
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        FileItem item = folderList.get(position);
        String cFile = item.fileName;
        
        File sel = new File(mPath + "/" + cFile);
        if (sel.isDirectory()) { //Check if it's folder
            if (cFile.equals("..")) { //Check if it's the parent entry
                String s = visitDirectoryPath.remove(visitDirectoryPath.size() - 1);
                // Example: at "/storage/emulated/0/Music/Rock" with the stack [Music, Rock],
                // popping "Rock" keeps "/storage/emulated/0/Music/", which File normalizes to
                // ".../Music".
                mPath = new File(mPath.toString().substring(0, mPath.toString().lastIndexOf(s)));
                // An empty stack means mPath is back at the start folder, so ".." is left out on
                // the next reload.
                if (visitDirectoryPath.isEmpty()) {
                    isRoot = true;
                }
                loadList();
            }
            else {
                isRoot = false;
                visitDirectoryPath.add(cFile);
                mPath = new File(sel + "");
                loadList();
            }
        }
        else {
        	// File
        	if (fileList.contains(sel.getAbsolutePath())) {
        		fileList.remove(sel.getAbsolutePath());
        		item.check = false;
        	} else {
        		fileList.add(sel.getAbsolutePath());
        		item.check = true;
        		// In single mode the OK handler runs right away, so the picker returns after the
        		// first pick.
        		if (singleMode) {
        			// Click OK Button
        			btnOk.performClick();
        		}
        	}
        	// Only the check icons change, so the existing rows are redrawn rather than the folder
        	// being reloaded.
        	adapter.notifyDataSetChanged();
        }
    }

    private void loadList() {
        // Keeps only non-hidden directories; files are gathered separately by getFileList.
        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String filename) {
                File sel = new File(dir, filename);
                return sel.isDirectory() && !sel.isHidden();
            }
        };
        
        String[] fList = mPath.list(filter);

        folderList = new ArrayList<FileItem>();
        // list() returns null for an unreadable directory
        if (fList != null) {
			for (int i = 0; i < fList.length; i++) {
				folderList.add(new FileItem(fList[i], false));
			}
        }
		
		// Sorting uses String.compareTo, so the order is case-sensitive, e.g. "Zip" comes before
		// "apps".
		Collections.sort(folderList, new Comparator<FileItem>() {
			@Override
			public int compare(FileItem lhs, FileItem rhs) {
				return lhs.fileName.compareTo(rhs.fileName);
			}
		});
        if (!isRoot) {
            // Inserted after sorting so ".." always heads the list.
            folderList.add(0, new FileItem("..", false));
        }
        
        folderList.addAll(getFileList());
        
        // The adapter reads folderList directly, so after the first call a change notification is
        // enough to show the new list.
        if (adapter == null) {
        	setListAdapter(adapter = new FolderAdapter(this));
        } else {
        	adapter.notifyDataSetChanged(); 
        }
    }
    
    /**
     * One row; isFile picks the icon and whether the check mark shows, and check records whether
     * the file is in fileList.
     */
    class FileItem {
    	boolean isFile = true;
    	String fileName = null;
    	boolean check = false;
    	
    	FileItem(String _fileName, boolean _isFile) {
    		fileName = _fileName;
    		isFile = _isFile;
    	}
    	
    	@Override
    	public String toString() {
    		return fileName;
    	}
    }
    
    /**
     * Returns the non-hidden regular files in mPath that pass the extension filter, sorted by
     * name.
     */
    private ArrayList<FileItem> getFileList() {
        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String filename) {
                File sel = new File(dir, filename);
                if (sel.isHidden() || !sel.isFile()) return false;
                if (fileExtension != null && fileExtension.length > 0){
                	// The extension is the text after the last dot, so "a.tar.gz" is checked as
                	// "GZ", and names without a dot are excluded whenever a filter is set.
                	int idx = filename.lastIndexOf(".");
                	if (idx < 0) return false;
                	String ext = filename.substring(idx+1).toUpperCase();
                	for (String s : fileExtension) {
                		if (s.equals(ext)) {
                			return true;
                		}
                	}
                	return false;
                }
                return true;
            }
        };
        
        String[] fList = mPath.list(filter);
        
        ArrayList<FileItem> list = new ArrayList<FileItem>();
        // list() returns null for an unreadable directory
        if (fList != null) {
			for (int i = 0; i < fList.length; i++) {
				list.add(new FileItem(fList[i], true));
			}
        }
		
		Collections.sort(list, new Comparator<FileItem>() {
			@Override
			public int compare(FileItem lhs, FileItem rhs) {
				return lhs.fileName.compareTo(rhs.fileName);
			}
		});
		
        return list;
    }
	
    /**
     * Created by the first loadList and reused for every later folder.
     */
    FolderAdapter adapter;
    
	class FolderAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private int iconHome;
		private int iconFile;
		private int iconFolder;
		
		private int btnOn;
		private int btnOff;

		public FolderAdapter(Context mContext) {
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			iconHome = R.drawable.fsp_api_file_icon_home;
			iconFile = R.drawable.fsp_api_file_icon_file;
			iconFolder = R.drawable.fsp_api_file_icon_folder;
			
			btnOn = R.drawable.fsp_chk_o;
			btnOff = R.drawable.fsp_chk_n;
		}

		@Override
		public int getCount() {
			return folderList.size();
		}

		@Override
		public Object getItem(int position) {
			return folderList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses row views through the ViewHolder tag; the check mark is visible only for files,
		 * and its image follows item.check.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			FileItem item = folderList.get(position);

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.fsp_api_file_picker_item, null);
				holder.imgFolderThumb = (ImageView) convertView
						.findViewById(R.id.imgFolderThumb);
				holder.txtForderName = (TextView) convertView
						.findViewById(R.id.txtFolderName);
				holder.imgFileSelect = (ImageView)convertView.findViewById(R.id.imgFileSelect);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.txtForderName.setText(item.fileName);
			
			// ".." is tested first because it is built with isFile false yet gets its own icon.
			if (item.fileName.equals("..")) {
				holder.imgFolderThumb.setImageResource(iconHome);
				holder.imgFileSelect.setVisibility(View.INVISIBLE);
			} else if (item.isFile) {
				holder.imgFolderThumb.setImageResource(iconFile);
				holder.imgFileSelect.setVisibility(View.VISIBLE);
			} else {
				holder.imgFolderThumb.setImageResource(iconFolder);
				holder.imgFileSelect.setVisibility(View.INVISIBLE);
			}

			if (item.check) {
				holder.imgFileSelect.setImageResource(btnOn);
			} else {
				holder.imgFileSelect.setImageResource(btnOff);
			}
			
			return convertView;
		}

		class ViewHolder {
			ImageView imgFolderThumb;
			TextView txtForderName;
			ImageView imgFileSelect;
		}
	}
}
