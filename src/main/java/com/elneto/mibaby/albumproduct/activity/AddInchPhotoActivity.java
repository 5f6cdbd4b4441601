/*
 * Shows a grid of slots, each holding a portrait image and an editable name, and returns both
 * lists to the caller when Save is tapped. Tapping a portrait opens an image picker, sends the
 * chosen image to the system crop screen at a 5:7 ratio, and writes the cropped file's path into
 * that slot. The photoes list and the text array are shared by reference with the adapter, so row
 * edits change the same state that Save and onSaveInstanceState read. choosePosition and tempFile
 * carry the pending slot and crop target from the pick through the crop to the result, and are
 * saved so that sequence still completes if the activity is recreated.
 */
package com.elneto.mibaby.albumproduct.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.utils.Loger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class AddInchPhotoActivity extends BabyActivity {

    /**
     * Image paths, one per slot; an empty string marks a cleared slot.
     */
    public ArrayList<String> photoes=new ArrayList<>();
    public ArrayList<String> names=new ArrayList<>();
    /**
     * Working copy of the names, indexed like photoes. Row edits are written here, not into names.
     */
    public String[] text;
    /**
     * Absolute path of the file the crop screen writes to. It is set when the crop intent is built
     * and read when the crop result arrives.
     */
    public String tempFile;
    public String filename;
    public File cropImageFile;
    public int nums;
    /**
     * Slot whose portrait was tapped last, or -1 before any tap; the crop result is stored at this
     * index.
     */
    public int choosePosition=-1;
    /**
     * Result code sent back with the "inchPhotoes" and "names" extras.
     */
    public final static int RESULT_CODE=9854;
    public GridView gvInchPhoto;
    public TextView tvSave;
    public InchPhotoAdapter adapter;

    public void back(View view){
        finish();
    }

    private void findViews(){
        gvInchPhoto=(GridView)findViewById(R.id.gvInchPhoto);
        tvSave=(TextView)findViewById(R.id.tvSave);
    }

    private void initView(){

        adapter=new InchPhotoAdapter(this,photoes,text);
        gvInchPhoto.setAdapter(adapter);

        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // names is rebuilt from text because edits in the rows only update text.
                names.clear();
                for(int i=0;i<text.length;i++){
                    names.add(text[i]);
                }
                Intent intent=new Intent();
                intent.putStringArrayListExtra("inchPhotoes",photoes);
                intent.putStringArrayListExtra("names",names);
                setResult(RESULT_CODE,intent);
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_inch_photo);

        // Both branches must run before initView, because the adapter is given these exact list
        // and array references.
        if(savedInstanceState!=null){
            names=savedInstanceState.getStringArrayList("names");
            photoes=savedInstanceState.getStringArrayList("photoes");
            choosePosition=savedInstanceState.getInt("choosePosition");
            tempFile=savedInstanceState.getString("tempFile");
        }else{
            // The caller must supply both extras, and names needs at least as many entries as
            // photoes, because the adapter reads text[position] for each photo position.
            photoes=getIntent().getStringArrayListExtra("inchPhotoes");
            names=getIntent().getStringArrayListExtra("names");
        }

        text=new String[names.size()];
        for(int i=0;i<names.size();i++){
            text[i]=names.get(i);
        }
        findViews();
        initView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("photoes",photoes);
        // Saves the edited text array instead of names, so unsaved name edits survive recreation
        // and come back as names.
        outState.putStringArrayList("names",new ArrayList<>(Arrays.asList(text)));
        outState.putInt("choosePosition",choosePosition);
        outState.putString("tempFile",tempFile);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK){
            switch (requestCode){
                // Gallery pick finished. Its Uri is passed on to the crop step, which answers with
                // request code 3.
                case 1:
                    if(data==null){
                        return;
                    }else if(data!=null){
                        Uri uri=data.getData();
                        if(uri!=null){
                            startPhotoZoom(uri);
                        }
                    }
                    break;
                // Crop finished. The cropped image is already in the file named by tempFile, so
                // only the path is stored in the slot.
                case 3:
                    if(data==null){
                        return;
                    }else if(data!=null){
                        if(data.getExtras()!=null){
                            photoes.set(choosePosition,tempFile);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 100 to a file in IMAGE_DIR, named by the current time
     * in milliseconds, and keeps its path in filename.
     */
    public void saveBitmap(Bitmap mBitmap){
        cropImageFile=new File(MibabyApplication.IMAGE_DIR,System.currentTimeMillis()+".jpg");
        cropImageFile.getParentFile().mkdirs();
        filename=cropImageFile.getAbsolutePath();
        FileOutputStream out=null;
        try{
            cropImageFile.createNewFile();
            out=new FileOutputStream(cropImageFile);

        }catch (Exception e){
            e.printStackTrace();
        }
        mBitmap.compress(Bitmap.CompressFormat.JPEG,100,out);
        try {
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void startPhotoZoom(Uri uri) {
        // Asks a crop activity for a scaled 5:7 crop of the image, written as JPEG to a new temp
        // file. The result comes back to onActivityResult as request code 3.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", "true");
        intent.putExtra("aspectX", 5);
        intent.putExtra("aspectY", 7);
        // getTempUri creates the file and sets tempFile as a side effect, so the path is known
        // before the crop screen returns.
        intent.putExtra("output", getTempUri());
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 3);
    }

    private boolean isSDCARDMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    private Uri getTempUri() {
        return Uri.fromFile(getTempFile());
    }

    /**
     * Returns null when external storage is not mounted. If createNewFile throws, the error is
     * ignored, tempFile keeps its earlier value, and the File is still returned.
     */
    private File getTempFile() {
        if (isSDCARDMounted()) {

            // The timestamp in the name gives calls in different milliseconds different files.
            File f = new File(Environment.getExternalStorageDirectory(),"tempInch"+ System.currentTimeMillis() + ".jpg");
            try {
                f.createNewFile();
                tempFile=f.getAbsolutePath();
            } catch (IOException e) {
            }
            return f;
        } else {
            return null;
        }
    }

    public class InchPhotoAdapter extends BaseAdapter{

        public Context mContext;
        public ArrayList<String> photoes;
        public String[] text;

        public myWatcher mWatcher;
        public int index=-1;

        /**
         * Keeps the activity's own list and array rather than copies, so changes made here are
         * visible to the activity.
         */
        public InchPhotoAdapter(Context context, ArrayList<String> photoes, String[] text){
            this.mContext=context;
            this.photoes=photoes;
            this.text=text;
        }

        @Override
        public int getCount() {
            return photoes.size();
        }

        @Override
        public Object getItem(int position) {
            return photoes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            View view;
            // A new row inflates the layout and caches its three views in a Holder tag. A recycled
            // row reuses the cached views but gets fresh listeners and data for its new position.
            if(convertView==null){
                holder=new Holder();
                view= LayoutInflater.from(mContext).inflate(R.layout.inch_photo_item,null);
                holder.portraitView=(ImageView)view.findViewById(R.id.ivPortrait);
                holder.nameView=(EditText)view.findViewById(R.id.etName);
                holder.deleteView=(ImageView)view.findViewById(R.id.ivDelete);

                view.setTag(holder);

            }else{
                view=convertView;
                holder=(Holder)convertView.getTag();
            }

            // The inch icon appears while an image loads and when it fails.
            RequestOptions myOptions=new RequestOptions()
                    .placeholder(R.drawable.inch_icon)
                    .error(R.drawable.inch_icon);

            Glide.with(mContext)
                    .load(photoes.get(position))
                    .apply(myOptions)
                    .into(holder.portraitView);

            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing keeps the slot in the grid, so the count and the indexes of the
                    // other rows stay the same.
                    text[position]="";
                    photoes.set(position,"");
                    notifyDataSetChanged();
                }
            });

            // On ACTION_UP, records which row's name field was touched so the focus listener can
            // attach the watcher to that row only. Returning false lets the EditText still handle
            // the touch.
            holder.nameView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                @SuppressLint("ClickableViewAccessibility")
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if(motionEvent.getAction()==MotionEvent.ACTION_UP){
                        index=position;
                    }
                    return false;
                }
            });

            // All rows share one watcher. It is added when the touched row's field gains focus and
            // removed on any other focus change, so typing only writes to text[index].
            holder.nameView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    Loger.e("**********focusChange","******************************");
                    EditText mEditText = (EditText) view;
                    if(mWatcher==null){
                        mWatcher=new myWatcher();
                    }
                    if(b && index==position){
                        mEditText.addTextChangedListener(mWatcher);
                    }else{
                        mEditText.removeTextChangedListener(mWatcher);
                    }
                }
            });

            // Remembers the slot before starting the picker, because the result arrives later in
            // onActivityResult with only a request code.
            holder.portraitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    choosePosition=position;
                    final Intent intent;
                    // Below BASE_1_1 a generic image content chooser is used; otherwise the pick
                    // runs against external media images.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.BASE_1_1) {
                        intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                    } else {
                        intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    }
                    startActivityForResult(intent, 1);
                }
            });

            // Rows are redrawn after each notifyDataSetChanged. Focus is cleared and then
            // requested again only on the row being edited, so a recycled row does not keep focus
            // that belongs to another row.
            holder.nameView.clearFocus();
            if(index!=-1 && index==position){
                holder.nameView.requestFocus();
            }
            // The cursor is moved to the end so typing continues after the existing name.
            holder.nameView.setText(text[position]);
            holder.nameView.setSelection(holder.nameView.getText().length());

            return view;
        }

        /**
         * Copies each finished edit into the shared text array at index, the row that last
         * received a touch.
         */
        public class myWatcher implements TextWatcher{

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Loger.e("beforeTextChanged","beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Loger.e("onTextChanged","onTextChanged");
            }

            @Override
            public void afterTextChanged(Editable s) {
                Loger.e("afterTextChanged","index:"+index+" s:"+s.toString());
                text[index]=s.toString();
            }
        }

        /**
         * Caches a row's views in the row's tag so recycled rows skip findViewById.
         */
        public class Holder{
            public ImageView portraitView;
            public EditText nameView;
            public ImageView deleteView;

            private Holder(){}
        }
    }
}
