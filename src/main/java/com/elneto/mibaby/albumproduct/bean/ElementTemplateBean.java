/*
 * Models one element of an album page template, such as a background, an image or a text sticker,
 * and moves it between server JSON and Android parcels. The static parse methods build beans from
 * JSON. Style and template geometry come from a nested "element" object. The placed content and
 * its own geometry come from a nested "content" object, which is read only when content_exists is
 * 1. writeToParcel and the Parcel constructor copy every instance field in one fixed order, and
 * CREATOR rebuilds beans from that stream, while helpers derive "_s" thumbnail paths and sort
 * template names into text kinds.
 */
package com.elneto.mibaby.albumproduct.bean;

import android.graphics.Color;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ElementTemplateBean implements Parcelable {
    /**
     * Values compared with template_name, which parse fills from the "name" key of the nested
     * element object; parse, isTextSticker and isInfo branch on some of them.
     */
    public static final String BACKGROUND = "background";
    public static final String IMAGE = "image";
    public static final String TITLE = "title";
    public static final String INFO = "info";
    public static final String AREA = "area";
    public static final String FROM = "from";
    public static final String WISHES = "wishes";
    public static final String WORDS = "words";
    public static final String DATE = "date";
    public static final String INCHPHOTOWORDS = "inchphotowords";
    public static final String SEAL = "seal";
    public static final String CERTIFICATE = "certificate";
    public static final String CERTIFICATE_CHILD_GARDEN = "childgarden";
    public static final String CERTIFICATE_CHILDREN_NAME = "childname";
    public static final String CERTIFICATE_CHILD_DATE = "childdate";
    public static final String CERTIFICATE_CHILD_SEX = "childsex";
    public static final String CERTIFICATE_PRINCIPAL_NAME = "principalname";
    /**
     * Never filled by parse, so it stays an empty rectangle unless set directly; it is the first
     * value written to and read from a parcel.
     */
    public RectF rect = new RectF();
    /**
     * 模板ID
     */
    public String album_id = "";
    /**
     * 模板关联ID
     */
    public String element_id = "";
    /**
     * 模板名字（BACKGROUND，IMAGE，TITLE![title-info-area-from]）
     */
    public String template_name = "";
    /**
     * 内容是否存在，1表示存在
     */
    public int content_exists;
    /**
     * 文字颜色
     */
    public int font_color;
    /**
     * 字号
     */
    public int font_size;
    /**
     * 图片路径
     */
    public String element;
    /**
     * 相对中心点XRAY
     */
    public int elementXray;
    /**
     * 相对中心点YRAY
     */
    public int elementYray;
    /**
     * 相对中心点ZRAY
     */
    public int elementZray;
    /**
     * wide
     */
    public int elementWidth;
    /**
     * high
     */
    public int elementHeight;
    /**
     * 旋转角度
     */
    public float elementRotate;
    /**
     * 半径
     */
    public int radius;
    /**
     * 是否有icon
     */
    public int hasIcon;

    public int getTeacherEdit() {
        return teacherEdit;
    }

    public void setTeacherEdit(int teacherEdit) {
        this.teacherEdit = teacherEdit;
    }

    /**
     * Filled from teacher_edit in the element object; parse stores whatever integer it finds and
     * leaves 0 when the key is absent.
     */
    public int teacherEdit;//教师端是否编辑. 1是,0否

    public int getIsCertificate() {
        return isCertificate;
    }

    public void setIsCertificate(int isCertificate) {
        this.isCertificate = isCertificate;
    }

    /**
     * Set from is_certificate in the element object; stays 0 when the key is absent.
     */
    public int isCertificate;//是否证书

    public int getIsOneSizePhoto() {
        return isOneSizePhoto;
    }

    public void setIsOneSizePhoto(int isOneSizePhoto) {
        this.isOneSizePhoto = isOneSizePhoto;
    }

    /**
     * Set from is_one_size_photo in the element object; stays 0 when the key is absent.
     */
    public int isOneSizePhoto;//是否一寸照

    public boolean isCanEdit() {
        return canEdit;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    /**
     * Starts true and parse never touches it, so only the setter or a parcel copy can make it
     * false; it crosses the parcel as a single byte.
     */
    public boolean canEdit = true;//是否可编辑




    public int getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    /**
     * Read from group_index in the element object; 0 when the key is missing.
     */
    public int groupIndex;//分组索引



    /*
     *************************以下属性为多张套图属性****************************
     */
    /**
     * 相对于自己X轴原点
     */
    public float x_ray = 0;
    /**
     * 相对于自己Y轴原点
     */
    public float y_ray = 0;
    /**
     * 照片实际宽度
     */
    public float realWidthPx = 0;
    /**
     * 照片实际高度
     */
    public float realHeightPx = 0;
    /**
     * 矩形宽度
     */
    public float width = 0;
    /**
     * 矩形高度
     */
    public float height = 0;
    /**
     * 旋转角度
     */
    public float rotate = 0;
    /**
     * 矩形透明度
     */
    public float opacity = 100;
    /**
     * 标题，简介，地点，来自
     */
    public String content = "";
    /**
     * 原图路径
     */
    public String image = "";
    /**
     * 缩略图路径
     */
    public String scaleImage = "";
    /**
     * 当前页数
     */
    public int currentPage;

    /**
     * 是否被修改过
     */
    public boolean hasChange;

    /*
     *************************以上属性为多张套图属性****************************
     */
    /**
     * 图片是否已更改
     */
    public boolean imageChanged;

    public String getOtherContent() {
        return otherContent;
    }

    public void setOtherContent(String otherContent) {
        this.otherContent = otherContent;
    }

    /**
     * Raw string from other_content in the element object; stays null when the key is absent, and
     * writeString carries that null through the parcel.
     */
    public String otherContent;//其他元素

    public ElementTemplateBean() {
    }

    /**
     * Parses each array entry with parse(JSONObject), then stamps every result with the same
     * album_id and page number passed in, since the per-element JSON does not set them. An empty
     * array gives an empty list; the first entry that fails to parse ends the call with its
     * exception and no list is returned.
     */
    public static ArrayList<ElementTemplateBean> parse(JSONArray jsonArray, String album_id, int currentPage)
            throws Exception {
        ArrayList<ElementTemplateBean> list = new ArrayList<ElementTemplateBean>();
        for (int i = 0; i < jsonArray.length(); i++) {
            ElementTemplateBean template = ElementTemplateBean.parse(jsonArray.getJSONObject(i));
            template.setAlbum_id(album_id);
            template.setCurrentPage(currentPage);
            list.add(template);
        }
        return list;
    }

    public String getAlbum_id() {
        return album_id;
    }

    public void setAlbum_id(String album_id) {
        this.album_id = album_id;
    }

    public String getElement_id() {
        return element_id;
    }

    public void setElement_id(String element_id) {
        this.element_id = element_id;
    }

    public String getTemplate_name() {
        return template_name;
    }

    public void setTemplate_name(String template_name) {
        this.template_name = template_name;
    }

    public int getFont_color() {
        return font_color;
    }

    public void setFont_color(int font_color) {
        this.font_color = font_color;
    }

    public int getFont_size() {
        return font_size;
    }

    public void setFont_size(int font_size) {
        this.font_size = font_size;
    }

    public String getElement() {
        return element;
    }

    public void setElement(String element) {
        this.element = element;
    }

    public int getElementXray() {
        return elementXray;
    }

    public void setElementXray(int elementXray) {
        this.elementXray = elementXray;
    }

    public int getElementYray() {
        return elementYray;
    }

    public void setElementYray(int elementYray) {
        this.elementYray = elementYray;
    }

    public int getElementZray() {
        return elementZray;
    }

    public void setElementZray(int elementZray) {
        this.elementZray = elementZray;
    }

    public int getElementWidth() {
        return elementWidth;
    }

    public void setElementWidth(int elementWidth) {
        this.elementWidth = elementWidth;
    }

    public int getElementHeight() {
        return elementHeight;
    }

    public void setElementHeight(int elementHeight) {
        this.elementHeight = elementHeight;
    }

    public float getElementRotate() {
        return elementRotate;
    }

    public void setElementRotate(float elementRotate) {
        this.elementRotate = elementRotate;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getHasIcon() {
        return hasIcon;
    }

    public void setHasIcon(int hasIcon) {
        this.hasIcon = hasIcon;
    }

    public float getX_ray() {
        return x_ray;
    }

    public void setX_ray(float x_ray) {
        this.x_ray = x_ray;
    }

    public float getY_ray() {
        return y_ray;
    }

    public void setY_ray(float y_ray) {
        this.y_ray = y_ray;
    }

    public float getRealWidthPx() {
        return realWidthPx;
    }

    public void setRealWidthPx(float realWidthPx) {
        this.realWidthPx = realWidthPx;
    }

    public float getRealHeightPx() {
        return realHeightPx;
    }

    public void setRealHeightPx(float realHeightPx) {
        this.realHeightPx = realHeightPx;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getRotate() {
        return rotate;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    /**
     * Derives a thumbnail path from content by inserting "_s" before the last dot, so
     * "photos/a.jpg" becomes "photos/a_s.jpg". A null content returns null, and a content with no
     * dot comes back unchanged.
     */
    public String getThumbUrl() {
        if (this.content == null) {
            return this.content;
        } else {
            String path = this.content;
            int lastIndexOf = path.lastIndexOf(".");
            if (lastIndexOf != -1)
                return path.substring(0, lastIndexOf) + "_s"
                        + path.substring(lastIndexOf);
            return path;

        }
    }


    /**
     * Applies the same "_s" rule to element rather than content. An empty string is returned as
     * is, null falls through to the final return and comes back null, and "img/p.png" becomes
     * "img/p_s.png".
     */
    public String getInchphotodefalt() {
        if ("".equals(this.element)) {
            return this.element;
        } else {
            String element = this.element;
            if (element != null) {
                String path = element;
                int lastIndexOf = path.lastIndexOf(".");
                return path.substring(0, lastIndexOf) + "_s"
                        + path.substring(lastIndexOf);
            }
        }

        return this.element;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getScaleImage() {
        return scaleImage;
    }

    public void setScaleImage(String scaleImage) {
        this.scaleImage = scaleImage;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setChange(boolean hasChange) {
    }

    /**
     * parse never sets this flag, so it is true only after this setter or a parcel copy of a
     * changed bean.
     */
    public void setHasChange(boolean hasChange) {
        this.hasChange = hasChange;
    }

    public boolean hasChange() {
        return hasChange;
    }


    public boolean isImageChanged() {
        return imageChanged;
    }


    public void setImageChanged(boolean changed) {
        this.imageChanged = changed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in a fixed sequence that the Parcel constructor reads back one for one. The
     * order follows neither declaration nor JSON (template_name comes after hasIcon), so adding,
     * removing or moving a field here without the same change in the constructor shifts every
     * later value. Booleans go out as bytes of 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as a nested Parcelable, which is why the reader passes RectF's class loader.
        dest.writeParcelable(this.rect, flags);
        dest.writeString(this.album_id);
        dest.writeString(this.element_id);
        dest.writeInt(this.content_exists);
        dest.writeInt(this.font_color);
        dest.writeInt(this.font_size);
        dest.writeString(this.element);
        dest.writeInt(this.elementXray);
        dest.writeInt(this.elementYray);
        dest.writeInt(this.elementZray);
        dest.writeInt(this.elementWidth);
        dest.writeInt(this.elementHeight);
        dest.writeFloat(this.elementRotate);
        dest.writeInt(this.radius);
        dest.writeInt(this.hasIcon);
        dest.writeString(this.template_name);
        dest.writeFloat(this.x_ray);
        dest.writeFloat(this.y_ray);
        dest.writeFloat(this.realWidthPx);
        dest.writeFloat(this.realHeightPx);
        dest.writeFloat(this.width);
        dest.writeFloat(this.height);
        dest.writeFloat(this.rotate);
        dest.writeFloat(this.opacity);
        dest.writeString(this.content);
        dest.writeString(this.image);
        dest.writeString(this.scaleImage);
        dest.writeInt(this.currentPage);
        dest.writeByte(this.hasChange ? (byte) 1 : (byte) 0);
        dest.writeByte(this.imageChanged ? (byte) 1 : (byte) 0);
        dest.writeString(this.otherContent);
        dest.writeInt(this.teacherEdit);
        dest.writeInt(this.isCertificate);
        dest.writeInt(this.isOneSizePhoto);
        dest.writeByte(this.canEdit ? (byte) 1 : (byte) 0);
        dest.writeInt(this.groupIndex);
    }

    /**
     * True for nine text-like names: title, info, area, from, words, date, inchphotowords, wishes
     * and certificate. Background, image, seal and the certificate child names give false. equals
     * is called on template_name, so it must be non-null; its default empty string gives false.
     */
    public boolean isTextSticker() {
            return this.template_name.equals(ElementTemplateBean.TITLE) || this.template_name.equals(ElementTemplateBean.INFO)
                    || this.template_name.equals(ElementTemplateBean.AREA) || this.template_name.equals(ElementTemplateBean.FROM)
                    || this.template_name.equals(ElementTemplateBean.WORDS) || this.template_name.equals(ElementTemplateBean.DATE)
                    || this.template_name.equals(ElementTemplateBean.INCHPHOTOWORDS)
                    || this.template_name.equals(ElementTemplateBean.WISHES)
                    || this.template_name.equals(ElementTemplateBean.CERTIFICATE);
    }

    /**
     * Narrower check for the four descriptive names title, info, area and from, each of which also
     * counts as a text sticker.
     */
    public boolean isInfo(){
        return this.template_name.equals(ElementTemplateBean.TITLE) || this.template_name.equals(ElementTemplateBean.INFO)
                || this.template_name.equals(ElementTemplateBean.AREA) || this.template_name.equals(ElementTemplateBean.FROM);
    }

    /**
     * Reads the parcel in exactly the order writeToParcel wrote it; each read must stay paired
     * with its write.
     */
    public ElementTemplateBean(Parcel in) {
        // RectF's class loader is needed to rebuild the nested rect written with writeParcelable.
        rect = in.readParcelable(RectF.class.getClassLoader());
        album_id = in.readString();
        element_id = in.readString();
        content_exists = in.readInt();
        font_color = in.readInt();
        font_size = in.readInt();
        element = in.readString();
        elementXray = in.readInt();
        elementYray = in.readInt();
        elementZray = in.readInt();
        elementWidth = in.readInt();
        elementHeight = in.readInt();
        elementRotate = in.readFloat();
        radius = in.readInt();
        hasIcon = in.readInt();
        template_name = in.readString();
        x_ray = in.readFloat();
        y_ray = in.readFloat();
        realWidthPx = in.readFloat();
        realHeightPx = in.readFloat();
        width = in.readFloat();
        height = in.readFloat();
        rotate = in.readFloat();
        opacity = in.readFloat();
        content = in.readString();
        image = in.readString();
        scaleImage = in.readString();
        currentPage = in.readInt();
        // Any non-zero byte reads as true, which matches the 1 or 0 written for each boolean.
        hasChange = in.readByte() != 0;
        imageChanged = in.readByte() != 0;
        otherContent = in.readString();
        teacherEdit = in.readInt();
        isCertificate = in.readInt();
        isOneSizePhoto = in.readInt();
        canEdit = in.readByte() != 0;
        groupIndex = in.readInt();
    }

    /**
     * 以json对象解析成对象
     */
    public static ElementTemplateBean parse(JSONObject jsonObject) throws Exception {
        // Every key is optional, and a missing one leaves its field at the default. A present key
        // with the wrong type or a bad value makes the JSON or parsing call throw, and the
        // exception leaves the method.
        ElementTemplateBean elementTemplateBean = new ElementTemplateBean();
        // Keeps the top-level object, because jsonObject is later pointed at the nested element
        // object while content_exists and content must still be read from the top level.
        JSONObject root = jsonObject;
        if (jsonObject.has("element_id"))
            elementTemplateBean.setElement_id(jsonObject.getString("element_id"));
        // Style and template geometry come from this nested object. Its x_ray, y_ray, z_ray,
        // width, height and rotate go into the element* fields, not into the same-named content
        // fields.
        if (jsonObject.has("element")) {
            jsonObject = jsonObject.getJSONObject("element");
            // Color.parseColor turns a string such as "#FF0000" into a packed ARGB int; a string
            // it cannot parse throws IllegalArgumentException.
            if (jsonObject.has("font_color"))
                elementTemplateBean.setFont_color(
                        Color.parseColor(jsonObject.getString("font_color")));
            // Read as a string, parsed as a double and truncated, so "14.8" gives 14; a
            // non-numeric string throws NumberFormatException.
            if (jsonObject.has("font_size"))
                elementTemplateBean.setFont_size((int) Double.valueOf(jsonObject.getString(
                        "font_size")).doubleValue());
            // The name must be read before element and before the content block, because both
            // branch on template_name. Without it the name stays "" and matches neither background
            // nor image.
            if (jsonObject.has("name"))
                elementTemplateBean.setTemplate_name(jsonObject.getString("name"));
            if (jsonObject.has("element")) {
                // Background paths are stored in their "_s" form, so "bg/page1.png" becomes
                // "bg/page1_s.png"; every other kind keeps the path exactly as given.
                if (elementTemplateBean.getTemplate_name().equals(
                        ElementTemplateBean.BACKGROUND)) {
                    String path = jsonObject.getString("element");
                    int lastIndexOf = path.lastIndexOf(".");
                    elementTemplateBean.setElement(path.substring(0, lastIndexOf) + "_s"
                            + path.substring(lastIndexOf));
                } else
                    elementTemplateBean.setElement(jsonObject.getString("element"));
            }
            // These positions and sizes are read with getInt, so fractional values are truncated;
            // only rotate is read as a double and narrowed to float.
            if (jsonObject.has("x_ray"))
                elementTemplateBean.setElementXray(jsonObject.getInt("x_ray"));
            if (jsonObject.has("y_ray"))
                elementTemplateBean.setElementYray(jsonObject.getInt("y_ray"));
            if (jsonObject.has("z_ray"))
                elementTemplateBean.setElementZray(jsonObject.getInt("z_ray"));
            if (jsonObject.has("width"))
                elementTemplateBean.setElementWidth(jsonObject.getInt("width"));
            if (jsonObject.has("height"))
                elementTemplateBean.setElementHeight(jsonObject.getInt("height"));
            if (jsonObject.has("rotate"))
                elementTemplateBean.setElementRotate((float) jsonObject.getDouble("rotate"));
            if (jsonObject.has("radius"))
                elementTemplateBean.setRadius(jsonObject.getInt("radius"));
            if (jsonObject.has("has_icon"))
                elementTemplateBean.setHasIcon(jsonObject.getInt("has_icon"));
            if (jsonObject.has("other_content")) {
                elementTemplateBean.setOtherContent(jsonObject.getString("other_content"));
            }
            if (jsonObject.has("teacher_edit")) {
                elementTemplateBean.setTeacherEdit(jsonObject.getInt("teacher_edit"));
            }
            if (jsonObject.has("is_certificate")) {
                elementTemplateBean.setIsCertificate(jsonObject.getInt("is_certificate"));
            }
            if (jsonObject.has("is_one_size_photo")) {
                elementTemplateBean.setIsOneSizePhoto(jsonObject.getInt("is_one_size_photo"));
            }
            if (jsonObject.has("group_index")) {
                elementTemplateBean.setGroupIndex(jsonObject.getInt("group_index"));
            }
        }
        // Content is parsed only when content_exists is exactly 1. Any other value is stored, but
        // all content fields keep their defaults.
        if (root.has("content_exists")) {
            elementTemplateBean.content_exists = root.getInt("content_exists");
            if (elementTemplateBean.content_exists == 1) {
                if (root.has("content")) {
                    // jsonObject now points at the top-level content object, whose geometry fills
                    // x_ray, y_ray, width, height, rotate and opacity, all stored as floats.
                    jsonObject = root.getJSONObject("content");
                    // The real pixel size is read as an int and widened to float.
                    if (jsonObject.has("content_real_width"))
                        elementTemplateBean.setRealWidthPx(jsonObject.getInt("content_real_width"));
                    if (jsonObject.has("content_real_height"))
                        elementTemplateBean.setRealHeightPx(jsonObject.getInt("content_real_height"));
                    if (jsonObject.has("x_ray"))
                        elementTemplateBean.setX_ray(jsonObject.getInt("x_ray"));
                    if (jsonObject.has("y_ray"))
                        elementTemplateBean.setY_ray(jsonObject.getInt("y_ray"));
                    if (jsonObject.has("width"))
                        elementTemplateBean.setWidth(jsonObject.getInt("width"));
                    if (jsonObject.has("height"))
                        elementTemplateBean.setHeight(jsonObject.getInt("height"));
                    if (jsonObject.has("rotate"))
                        elementTemplateBean.setRotate((float) jsonObject.getDouble("rotate"));
                    // Read as an int; when the key is absent the field keeps its default of 100.
                    if (jsonObject.has("opacity"))
                        elementTemplateBean.setOpacity(jsonObject.getInt("opacity"));
                    if (jsonObject.has("content")) {
                        // For image elements the path becomes its "_s" version, so "u/1.jpg"
                        // becomes "u/1_s.jpg", and that one string goes into both scaleImage and
                        // image while content stays "". An empty path leaves both fields at "".
                        // Every other kind stores the raw string in content.
                        if (elementTemplateBean.getTemplate_name().equals(
                                ElementTemplateBean.IMAGE)) {
                            String path = jsonObject.getString("content");
                            if (path != null && !path.equals("")) {
                                int lastIndexOf = path.lastIndexOf(".");
                                elementTemplateBean.setScaleImage(path.substring(0, lastIndexOf)
                                        + "_s" + path.substring(lastIndexOf));
                                elementTemplateBean.setImage(path.substring(0, lastIndexOf)
                                        + "_s" + path.substring(lastIndexOf));
                            }
                        } else
                            elementTemplateBean.setContent(jsonObject.getString("content"));
                    }
                }
            }
        }
        return elementTemplateBean;
    }

    /**
     * Android's factory for this Parcelable: createFromParcel delegates to the Parcel constructor,
     * and newArray returns an array of nulls of the requested size.
     */
    public static final Creator<ElementTemplateBean> CREATOR = new Creator<ElementTemplateBean>() {
        @Override
        public ElementTemplateBean createFromParcel(Parcel source) {
            return new ElementTemplateBean(source);
        }

        @Override
        public ElementTemplateBean[] newArray(int size) {
            return new ElementTemplateBean[size];
        }
    };
}
