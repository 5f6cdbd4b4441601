/*
 * Static helpers that decode image files and resources at reduced size, orient them by EXIF,
 * combine them, and write the results out as JPEG files or bytes. Most paths follow the same
 * steps: a bounds-only decode fills the options with the source size; computeSampleSize
 * (area-based) or calculateInSampleSize (width/height-based) picks a sample size; the image is
 * decoded; computeScaleRatio optionally rescales it to a pixel area; readPictureDegree and
 * rotaingImageView apply the EXIF rotation. The getScaleImage and getScaledImage variants leave
 * files of 100 KB or less alone, and their other results go to temporary or cache files. The
 * SCALE_IMAGE_* and *_IMG_QUALITY constants are the shared size and quality defaults.
 */
package com.elneto.mibaby.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.util.Base64;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ImageUtils {

	public static final  int SCALE_IMAGE_WIDTH = 960;
	/**
	 * Works out to 1440, so the default target box is 960x1440 and its area is 1,382,400 pixels.
	 */
	public static final int SCALE_IMAGE_HEIGHT = 960*3 / 2;
	public static final int GOOD_IMG_QUALITY = 90;
	public static final int BEST_IMG_QUALITY = 100;

    /**
     * Compute target sample size.
     *
     * @param decodeBounds   the decode bounds
     * @param expectedWidth  the expected width, -1 for none
     * @param expectedHeight the expected area size, -1 for none
     * @return the int
     */
    public static int computeTargetSampleSize(BitmapFactory.Options decodeBounds, int expectedWidth, int expectedHeight) {
        // expectedHeight is treated as a pixel area, not a height. The area rate is
        // ceil(sqrt(w*h/area)): 4000x3000 against 819,200 gives sqrt(14.65)=3.83, so 4. The width
        // rate is the smaller of floor(w/expectedWidth) and floor(h/expectedWidth), or 128 when
        // expectedWidth is -1.
        int tempResampleRate = 1;
        if (expectedHeight == -1) {
            tempResampleRate = 1;
        } else {
            tempResampleRate = (int) (Math.ceil(Math.sqrt((decodeBounds.outWidth * (double) decodeBounds.outHeight) / (double) (expectedHeight))));
        }
        int tempHeight_SampleSize = 1;
        if (expectedWidth == -1) {
            tempHeight_SampleSize = 128;
        } else {
            tempHeight_SampleSize = (int) Math.min(Math.floor(decodeBounds.outWidth / (double) (expectedWidth)), Math.floor(decodeBounds.outHeight / (double) (expectedWidth)));
        }



        // In effect this returns the larger of the two rates. A width rate of 0, which happens
        // when the image is smaller than expectedWidth, loses to the area rate of at least 1.
        if (tempHeight_SampleSize <  tempResampleRate) {
            return tempResampleRate;
        }

        // Only reached when the width rate is not below the area rate. With both arguments at -1
        // the rates are 128 and 1, so this branch returns 1 instead of 128.
        if (expectedHeight == -1 && expectedWidth == -1){
            return 1;
        }
        if (expectedWidth == -1) {
            return tempResampleRate;
        }

        return tempHeight_SampleSize;
    }
	
	/**
	 * Gives the linear factor that brings an area to the expected area while keeping the aspect
	 * ratio: 1600x1200 (1,920,000) to 614,400 gives sqrt(0.32)=0.566, which is about 905x679. A
	 * ratio above 1 enlarges the image.
	 */
	public static double computeScaleRatio(int originalAreaSize,int expectedAreaSize){
		return  Math.sqrt(   expectedAreaSize /(double) (originalAreaSize)  ) ;
		
	}

	/**
	 * Decodes at most about 600x800 by way of getSmallBitmap, re-encodes it as JPEG at quality 40,
	 * and returns the bytes as Base64 using DEFAULT flags, which break the output into lines. The
	 * file must decode, because bm is used without a null check.
	 */
	public static String bitmapToString(String filePath) {
		Bitmap bm = getSmallBitmap(filePath);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 40, baos);
		byte[] b = baos.toByteArray();
		return Base64.encodeToString(b, Base64.DEFAULT);
	}
	/**
	 * Rounds each dimension ratio to the nearest integer and keeps the larger one. For example,
	 * 3000x4000 against 600x800 gives 5, and 4000x3000 against 960x1440 gives max(round(4.17)=4,
	 * round(2.08)=2)=4. An image already inside the box gets 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
		// 原始图片的高宽
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// 计算实际的宽高比例
		if (height > reqHeight || width > reqWidth) {
			// Calculate the height and width ratios to the requested size
			final int heightMax = Math.round((float) height / (float) reqHeight);
			final int widthMax = Math.round((float) width / (float) reqWidth);
			// Use the bigger ratio so that both the height and width
			// fit within the requested size
			inSampleSize = heightMax > widthMax ? heightMax : widthMax;
		}
		return inSampleSize;
	}

    /**
     * Rounds the target rate up: to the next power of two when it is 8 or below (5 becomes 8, 3
     * becomes 4), otherwise to the next multiple of 8 (11 becomes 16, 17 becomes 24).
     */
    public static int computeSampleSize(BitmapFactory.Options options,
                                        int expectedWidth, int expectedHeight) {

        int resampleRate = computeTargetSampleSize(options, expectedWidth, expectedHeight);

        if (resampleRate > 8) {
            return 8 * ((resampleRate + 7) / 8);
        } else {
            int powerOf2 = 1;
            while (powerOf2 < resampleRate) {
                powerOf2 = powerOf2 << 1;
            }
            return powerOf2;
        }
    }

	/**
	 * Copies the raw icon_logo resource to IMAGE_DIR + "logo.png", creating the directory first.
	 * The name is appended directly to IMAGE_DIR, so that constant's trailing separator decides
	 * where the file lands. Any exception is printed and swallowed, and the streams are closed
	 * only when the copy succeeds.
	 */
	public static void copySDcardLogo(Context context){
		try{
			File dir = new File(MibabyApplication.IMAGE_DIR);
			if (!dir.exists()) {
			dir.mkdirs();
			}

			InputStream	myInput = context.getResources().openRawResource(R.drawable.icon_logo);
			String outFileName = MibabyApplication.IMAGE_DIR+"logo.png";
			FileOutputStream myOutput = new FileOutputStream(outFileName);
			byte[] buffer = new byte[8192];
			int length;
			while ((length = myInput.read(buffer))>0){
				myOutput.write(buffer, 0, length);
			}

			myOutput.close();
			myInput.close();

		}catch (Exception e){
			e.printStackTrace();
		}
	}

    /**
     * Returns JPEG bytes at quality 100 for an image scaled to about 800*768 = 614,400 pixels. It
     * first subsamples with an area limit of 800*1024, then rescales the decoded bitmap exactly to
     * the target area. Exceptions and Errors such as running out of memory are caught and printed.
     * The result is then whatever the output stream holds, or an empty array if no stream was
     * created.
     */
    public static byte[] decodeBitmap( String filePath )
    {
        ByteArrayOutputStream os = null;
        FileInputStream fileInputStream = null;
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

        decodeOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, decodeOptions);
        // With -1 as the width, only the area rule applies: 4000x3000 gives a rate of 4, already a
        // power of two, so the image is decoded at 1000x750.
        decodeOptions.inSampleSize = computeSampleSize(decodeOptions, -1,  800*1024);
        decodeOptions.inJustDecodeBounds = false;
        decodeOptions.inPurgeable = true;
        decodeOptions.inInputShareable = true;
        decodeOptions.inDither = false;
        decodeOptions.inPurgeable = true;
        // 根据options参数，减少所需要的内存
        decodeOptions.inTempStorage = new byte[16 * 1024];
        try {
            fileInputStream = new FileInputStream(filePath);
            // Decoding through the descriptor of an open stream leaves fileInputStream set, so the
            // catch and finally blocks can close it.
            Bitmap bitmap = BitmapFactory.decodeFileDescriptor(
                    fileInputStream.getFD(), null, decodeOptions);
            // After a full decode, BitmapFactory has set outWidth/outHeight to the decoded size.
            // The ratio therefore resizes the sampled bitmap: 1000x750 gives
            // sqrt(614,400/750,000)=0.905, which is about 905x678.
            double ratio = ImageUtils.computeScaleRatio( (decodeOptions.outWidth*decodeOptions.outHeight), 800*768) ;
            double scalWidth = decodeOptions.outWidth*ratio;
            double scalHeight = decodeOptions.outHeight*ratio;
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap , (int)scalWidth,(int)scalHeight,true);
            bitmap.recycle();
            os = new ByteArrayOutputStream();
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);

            scaledBitmap.recycle();
           // This return value is computed before the finally block closes the streams. Closing a
           // ByteArrayOutputStream does not clear its buffer, so the bytes stay valid.
           return os.toByteArray();


        } catch ( Error e) {


            if ( os != null )
            {
                try
                {
                    os.close();
                }
                catch ( IOException e1 )
                {
                    e1.printStackTrace();
                }
            }

            if ( fileInputStream != null )
            {
                try
                {
                    fileInputStream.close();
                }
                catch ( IOException e1 )
                {
                    e1.printStackTrace();
                }
            }
            e.printStackTrace();
        }
        catch ( Exception e )
        {
            e.printStackTrace();

            if ( os != null )
            {
                try
                {
                    os.close();
                }
                catch ( IOException e1 )
                {
                    e1.printStackTrace();
                }
            }

            if ( fileInputStream != null )
            {
                try
                {
                    fileInputStream.close();
                }
                catch ( IOException e1 )
                {
                    e1.printStackTrace();
                }
            }
        }
        finally
        {
            if ( os != null )
            {
                try
                {
                    os.close();
                }
                catch ( IOException e1 )
                {
                    e1.printStackTrace();
                }
            }

           if ( fileInputStream != null )
            {
                try
                {
                    fileInputStream.close();
                }
                catch ( IOException e1 )
                {
                    e1.printStackTrace();
                }
            }
            // Runs on every exit path, after the large intermediate bitmaps have been recycled.
            System.gc();
        }
        return os != null ? os.toByteArray() : new byte[0];
    }
    /**
     * The pixels come from decodeBitmap's area-scaled JPEG bytes. The rotation is read from the
     * EXIF data of the original file at filePath. When a rotation is applied, the unrotated bitmap
     * is recycled and the rotated copy is returned.
     */
    public static Bitmap decodeScaleImage(String filePath,int expectWidth,int expectHeight){


        BitmapFactory.Options bitmapOptions = getBitmapOptions(filePath);
        int resampleRate =  calculateInSampleSize(bitmapOptions, expectWidth, expectHeight);

        Loger.d("img","original wid" + bitmapOptions.outWidth  + " original height:" + bitmapOptions.outHeight + " sample:" + resampleRate);

        bitmapOptions.inSampleSize = resampleRate;
        bitmapOptions.inJustDecodeBounds = false;
        byte[] bd = decodeBitmap(filePath) ;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bd, 0, bd.length);
        int degree = ImageUtils.readPictureDegree(filePath) ;
        if ( bitmap != null && degree != 0  ) {
            Bitmap lastBit = ImageUtils.rotaingImageView(degree, bitmap);
            bitmap.recycle();
            System.gc();
            return lastBit;
        }

        return bitmap;
    }

    /**
     * With inJustDecodeBounds set, no pixels are allocated. Only outWidth, outHeight and the MIME
     * type are filled, which is what the sample-size helpers read.
     */
    public static BitmapFactory.Options getBitmapOptions(String path){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        return options;
    }

    /**
     * Uses a default corner radius of 6 pixels.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap){

        return getRoundedCornerBitmap(bitmap, 6.0f);

    }

    /**
     * Area-based sampling, no final rescale, and JPEG quality 100.
     */
    public static File getScaleImage(Context context,String originalImg){

        return getScaleImage(context, true, false,ImageUtils.BEST_IMG_QUALITY,originalImg);
    }
    /**
     * Returns a file path, not a File. A missing file returns the input path. Files of 100 KB or
     * less are copied into IMAGE_DIR/.tmp/ without decoding. Anything larger is decoded through
     * decodeScaleImage and written as a quality-100 JPEG temp file in that directory. The original
     * path is returned if writing fails.
     */
    public static String getScaledImage(Context context,String originalPath){

        File originalFile = new File(originalPath);
        Loger.d("ImageUtil-ScaledImage",String.format("%s 压缩前:%d",originalFile.getAbsolutePath(),originalFile.length()));

        if(!originalFile.exists()){
            return originalPath;
        }
        long originalSize = originalFile.length();
        Loger.d("img","original img size:"+originalSize);
        //100k
        if(originalSize<=(100*1024)){
            Loger.d("img", "use original small image");
            String aimpath = MibabyApplication.IMAGE_DIR  +  ".tmp/" + ImageUtil.getTempFileName() + ".jpg";
            try
            {
                // The target path is returned even if this copy throws, because the exception is
                // only printed.
                FileUtils.copyFile(originalPath, aimpath) ;
            }
            catch ( IOException e )
            {
                e.printStackTrace();
            }


            return aimpath;
        }
         // The 960x1440 box only affects the sample size that is logged; the returned size comes
         // from decodeBitmap.
         Bitmap scaledBitmap = decodeScaleImage(originalPath, ImageUtils.SCALE_IMAGE_WIDTH,ImageUtils.SCALE_IMAGE_HEIGHT);

        try{
            File dir = new File( MibabyApplication.IMAGE_DIR  +  ".tmp/");
            if ( !dir.exists()){
                dir.mkdirs();
            }
            File scaledFile = File.createTempFile("image", ".jpg", dir);
            FileOutputStream fos = new FileOutputStream(scaledFile);
            scaledBitmap .compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            Loger.d("ImageUtil-ScaledImage",
                    "文件" + scaledFile.getAbsolutePath() + " 压缩后大小:" + scaledFile.length() );
            return scaledFile.getAbsolutePath();

        }catch (Exception ex){
            ex.printStackTrace();
        }

        return originalPath;

    }
    /**
     * The bounds pass followed by calculateInSampleSize with a 600x800 box keeps the decoded
     * bitmap near that size. The result is null if the file cannot be decoded.
     */
    public static  Bitmap getSmallBitmap(String filePath) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, 600, 800);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;

		Bitmap img = BitmapFactory.decodeFile(filePath, options);

		return img;
	}

	/**
	 * Writes a quality-60 JPEG to a temp file in the default temporary directory and returns its
	 * path, or returns originalImg on failure.
	 */
	public static String getThumbnailImage(String originalImg,int size){

		Bitmap scaledBitmap = decodeScaleImage(originalImg,size,size);
		try{
			File scaledFile = File.createTempFile("image", ".jpg");
			FileOutputStream fos = new FileOutputStream(scaledFile);
			scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
			fos.close();
			Loger.d("img","generate thumbnail image at:" + scaledFile.getAbsolutePath() + " size:"+scaledFile.length());
			return scaledFile.getAbsolutePath();

		}catch (Exception ex){
			ex.printStackTrace();
		}

		return originalImg;
	}

    /**
     * Returns null when the platform cannot extract a frame. Otherwise extractThumbnail
     * center-crops and scales the frame to width x height, and OPTIONS_RECYCLE_INPUT recycles the
     * full-size frame.
     */
    public static Bitmap getVideoThumbnail(String videoPath, int width, int height,
                                            int kind) {
        Bitmap bitmap = null;

        bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        if (bitmap == null) {
            return null;
        }


        Loger.d("getVideoThumbnail","video thumb width:"+bitmap.getWidth());
        Loger.d("getVideoThumbnail","video thumb height:"+bitmap.getHeight());
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

        return bitmap;
    }

    /**
     * Tiles the sources into a grid on a light gray canvas: 2x2 for up to 4 images, 3x3 for more.
     * Only the first 4 or 9 images are drawn. The list must hold at least one image, because the
     * first get(0) happens before any size check.
     */
    public static Bitmap mergeImages(int desWidth, int desHeight,List<Bitmap> sourceImages) {
        Bitmap desBit = Bitmap.createBitmap(desWidth, desHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(desBit);
        canvas.drawColor(Color.LTGRAY);
        Loger.d("img","merge images to size:"+desWidth +"*"+desHeight+" with images:"+sourceImages.size());
        int maxColumn = 2;
        if ( sourceImages.size()>4){
            maxColumn = 3;
        }

        int strMargin =2;
        // Cells are square and sized only from desWidth, with desHeight ignored: a 200-pixel width
        // with 2 columns gives (200-4)/2 = 98.
        int imageWidth = (desWidth-strMargin*2)/maxColumn ;
        int index = 0;

        for(int row=0;row<maxColumn;row++){
            for (int col=0;col<maxColumn;col++){
                Bitmap smallImg = Bitmap.createScaledBitmap(sourceImages.get(index), imageWidth, imageWidth, true);
                Bitmap roundedImg = getRoundedCornerBitmap(smallImg, 2.0f);
                smallImg.recycle();
                // The offset col*imageWidth + col + 2 leaves a 2-pixel outer margin and a 1-pixel
                // gap: with 98-pixel cells, the columns start at x=2 and x=101, and rows are
                // placed the same way.
                canvas.drawBitmap(roundedImg, col * imageWidth + (col + strMargin), row * imageWidth + (row + strMargin), null);
                roundedImg.recycle();
                index++;
                // Returns as soon as every source has been drawn, so a partly filled grid keeps
                // the gray background in its empty cells.
                if(index == sourceImages.size()){
                    return desBit;
                }
            }

        }
        return desBit;


    }

	/**
	 * Converts the EXIF orientation to clockwise degrees. Normal, mirrored, missing or unreadable
	 * orientations all give 0, and callers use 0 to mean no rotation.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return degree;
	}
	
	/**
	 * Returns a new bitmap rotated by angle, with filtering on. If createBitmap throws, the input
	 * bitmap itself is returned, so callers cannot count on getting a separate object.
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // 创建新的图片
        Bitmap resizedBitmap = bitmap;
        try {
            resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,	bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resizedBitmap;
    }

    /**
     * generate video thumbnail image
     * @param file the video file
     * @return path of the saved thumbnail
     */
    public static String saveVideoThumb(File file , int width, int height,   int kind){
        Bitmap bitmap = getVideoThumbnail(file.getAbsolutePath(),width,height,kind);
        if (bitmap == null) {
            return null;
        }

        File thumbFile = new File(PathUtil.getInstance().getVideoPath(), "th" + file.getName());
        try {
            thumbFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(thumbFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        try {
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return thumbFile.getAbsolutePath();
    }

    /**
	 * get scaled bitmap
	 * @param useAreaSample 是否使用面积进行分区计算
	 * @param scaleToTarget 是否直接缩放到目标面积
     * */
	public static Bitmap scaleBitmap(String originalPath, boolean useAreaSample,boolean scaleToTarget,  int expectWidth,int expectHeight){
		Bitmap scaledBitmap =  null;
        int areaSize = expectWidth* expectHeight;
		BitmapFactory.Options originalOptions = new BitmapFactory.Options();
		originalOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(originalPath, originalOptions);
		Loger.d("ImageUtil",String.format("位图原大小:宽 %d * 高 %d  ", originalOptions.outWidth ,originalOptions.outHeight));

        if ( useAreaSample ){
            // For the 960x1440 default, the area is 1,382,400. A 4000x3000 source gives
            // ceil(sqrt(8.68))=3, which rounds up to a sample size of 4, so the decode is
            // 1000x750.
            originalOptions.inSampleSize = computeSampleSize(originalOptions,-1, areaSize);

        }else{
            originalOptions.inSampleSize = calculateInSampleSize(originalOptions,expectWidth ,expectHeight);
        }
        // Logs the results of both sampling rules, whichever one is actually used.
        Loger.d("ImageUtil",String.format("o1:%d * O2 %d  ",computeSampleSize(originalOptions,-1, areaSize) ,calculateInSampleSize(originalOptions,expectWidth ,expectHeight) ));
		originalOptions.inJustDecodeBounds = false;


        originalOptions.inPurgeable = true;
        originalOptions.inInputShareable = true;
        originalOptions.inDither = false;
        originalOptions.inPurgeable = true;
        // 根据options参数，减少所需要的内存
        originalOptions.inTempStorage = new byte[16 * 1024];
        try {
           // If the decode returns null, the log call below throws, and the catch returns
           // scaledBitmap, which is null at that point.
           Bitmap bitmap = BitmapFactory.decodeFile(originalPath,originalOptions);
            scaledBitmap = bitmap;
            Loger.d("ImageUtil",String.format("采样率:%d,采样后位图大小:宽 %d * 高 %d ,字节数:%d ",originalOptions.inSampleSize
                    , bitmap.getWidth(), bitmap.getHeight(), bitmap.getRowBytes() * bitmap.getHeight() ));

        } catch ( Exception e )
        {
            e.printStackTrace();
            return scaledBitmap;
        }
        catch ( Error e )
        {
            e.printStackTrace();
            return scaledBitmap;
        }


        if ( !scaleToTarget ){
            return scaledBitmap;
        }

        // outWidth/outHeight now hold the decoded size, so 1000x750 against 1,382,400 gives a
        // ratio of 1.358 and a bitmap of about 1357x1018.
        double ratio = ImageUtils.computeScaleRatio( (originalOptions.outWidth * originalOptions.outHeight), areaSize) ;
        double scalWidth = originalOptions.outWidth*ratio;
        double scalHeight = originalOptions.outHeight*ratio;
        try {
            // The sampled bitmap is recycled only once a replacement exists. If scaling throws,
            // the unscaled bitmap is returned.
            Bitmap bitmap = Bitmap.createScaledBitmap(scaledBitmap , (int)scalWidth,(int)scalHeight,true);
            if ( bitmap != null ){
                scaledBitmap.recycle();
                scaledBitmap = bitmap;
            }
            Loger.d("ImageUtil", String.format("缩放比率:%f,缩放后位图大小:宽 %d * 高 %d ,字节数:%d ", ratio
                    , scaledBitmap.getWidth(), scaledBitmap.getHeight(), scaledBitmap.getRowBytes() * scaledBitmap.getHeight()));
        } catch ( Exception e )
        {
            e.printStackTrace();
        }
        catch ( Error e )
        {
            e.printStackTrace();
        }




		return scaledBitmap;
	}

    /**
     * Runs scaleBitmap and then applies the EXIF rotation from the original file. The result is
     * null when decoding failed.
     */
    public static Bitmap scaleRotateImage(String originalPath, boolean useAreaSample,boolean scaleToTarget,  int expectWidth,int expectHeight){
        Bitmap scaledBitmap = scaleBitmap(originalPath, useAreaSample, scaleToTarget, expectWidth, expectHeight)  ;
        //翻转图片
        int exifDegree = readPictureDegree(originalPath);


        Loger.d("ImageUtil",originalPath+" - Exif 度数" + exifDegree );
        if ( scaledBitmap != null && exifDegree != 0 ){
            Loger.d("ImageUtil","旋转图片"+exifDegree);
            scaledBitmap = rotaingImageView(exifDegree,scaledBitmap);
        }
        return scaledBitmap;
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size. A rounded rectangle with radius roundPx is
     * painted with an anti-aliased paint, and the source is drawn into the same rectangle with
     * that paint. The input is not recycled; mergeImages recycles it itself.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {

        Bitmap circleBitmap = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circleBitmap);

        final Paint paint = new Paint();

        final Rect rect = new Rect(0, 0, bitmap.getWidth(),
                bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        canvas.drawBitmap(bitmap, rect, rect, paint);

        return circleBitmap;
    }




	/**
	 * get scaled image file
	 * @param quality JPEG quality passed on to the compressor
	 * @param originalImg 原始图片
	 * @return the scaled file, or the original file
	 */
	public static File getScaleImage(Context context,int quality,String originalImg){

		// Area-based sampling with no final rescale, at the given JPEG quality.
		return getScaleImage(context,true,false,quality,originalImg);
	}

    /**
     *
     * @param context
     * @param useAreaSample 是否使用面积分区计算
     * @param scaleToTarget 是否直接缩放到目标面积
     * @param originalImg
     * @return
     */
    public static File getScaleImage(Context context,boolean useAreaSample,boolean scaleToTarget,String originalImg){

        // Uses the best quality, 100.
        return getScaleImage(context,useAreaSample,scaleToTarget,ImageUtils.BEST_IMG_QUALITY,originalImg);
    }

    /**
	 * get scaled image file
	 * @param originalImg 原始图片
     *@param useAreaSample 是否使用面积分区计算
     *@param scaleToTarget 是否直接缩放到目标面积
     *@param quality JPEG quality
	 * */
	public static File getScaleImage(Context context, boolean useAreaSample,boolean scaleToTarget, int quality,String originalImg){
		// Returns the original File when it is missing, is 100 KB or less, or cannot be processed.
		// Otherwise the image is scaled and rotated toward 960x1440, and a JPEG at the given
		// quality is written to a temp file in the app's files directory and returned.
		File originalFile = new File(originalImg);
		Loger.d("ImageUtil-getScaleImage",String.format("%s 压缩前:%d",originalFile.getAbsolutePath(),originalFile.length()));
		if(!originalFile.exists()){
			return originalFile;
		}

		long originalSize = originalFile.length();
		//100k
		if(originalSize<=(100*1024)){
			Loger.d("ImageUtil", "无需压缩处理：原图小于100k");
			return originalFile;
		}
		try{

			Bitmap scaledBitmap = scaleRotateImage(originalImg, useAreaSample,scaleToTarget,ImageUtils.SCALE_IMAGE_WIDTH,ImageUtils.SCALE_IMAGE_HEIGHT);
			if ( scaledBitmap != null ){
				File scaledFile = File.createTempFile("image", ".jpg", context.getFilesDir());
				FileOutputStream fos = new FileOutputStream(scaledFile);

				scaledBitmap .compress(Bitmap.CompressFormat.JPEG, quality, fos);
				fos.close();
				// The bitmap is recycled only after it has been compressed and the stream closed.
				// Once the file is written, the bitmap is no longer needed.
				scaledBitmap.recycle();
				System.gc();
				Loger.d("ImageUtil-getScaleImage",
						"文件" + scaledFile.getAbsolutePath() + " 压缩后大小:" + scaledFile.length() );
				return scaledFile;
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
        catch ( Error e )
        {
            e.printStackTrace();
        }

		return originalFile;
	}

    /**
     * 解析缩放图标
     * @param context
     * @param resPicId
     * @param expectWidth
     * @param expectHeight
     * @return
     */
    public static Bitmap decodeScaleImage(Context context, int resPicId,int expectWidth,int expectHeight){


        // Same two passes as the file path, applied to a drawable resource: a bounds pass, then a
        // decode sampled to fit expectWidth x expectHeight.
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resPicId, bitmapOptions );
        int resampleRate =  calculateInSampleSize(bitmapOptions, expectWidth, expectHeight);

        bitmapOptions.inSampleSize = resampleRate;
        bitmapOptions.inJustDecodeBounds = false;

        return BitmapFactory.decodeResource(context.getResources(),resPicId,bitmapOptions);
    }

	/**
	 * Writes a quality-60 JPEG to ".tmp" + index + ".jpg" in the external cache directory. A later
	 * call with the same index overwrites that file. Files of 100 KB or less, missing files and
	 * failures all return originalPath.
	 */
	public static String getScaledImage(Context context,String originalPath,int index){
		File originalFile = new File(originalPath);
		if(!originalFile.exists()){
			return originalPath;
		}

		long originalSize = originalFile.length();
		Loger.d("img","original img size:"+originalSize);
		//100k
		if(originalSize<=(100*1024)){
			return originalPath;
		}

		// Decoded through decodeBitmap, so the output lands near 614,400 pixels, rotated per EXIF.
		Bitmap scaledBitmap = ImageUtils.decodeScaleImage(originalPath, 640, 960);

		try{
			File scaledFile = new File(context.getExternalCacheDir(), ".tmp" + index + ".jpg");
			FileOutputStream fos = new FileOutputStream(scaledFile);
			scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
			fos.close();
			Loger.d("img","compared to small fle"+scaledFile.getAbsolutePath()+" size:" + scaledFile.length() );

			return scaledFile.getAbsolutePath();

		}catch (Exception ex){
			ex.printStackTrace();
		}

		return originalPath;
	}

}
