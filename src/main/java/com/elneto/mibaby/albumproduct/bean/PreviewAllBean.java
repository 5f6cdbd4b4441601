/*
 * Holds one album record from the server as public fields with matching getters and setters: order
 * and trade numbers, prices, cover colours and sizes, and the per-page image list. The
 * @SerializedName on coverColors maps the JSON key cover_colors to a camel-case field. Every other
 * field uses its snake_case JSON key as its own name, so renaming one of those fields changes
 * which key Gson reads into it. The only derived value is getThumbUrl, which builds a thumbnail
 * address from oss_url; the nested ImageBean carries each page's image data.
 */
package com.elneto.mibaby.albumproduct.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PreviewAllBean {

    public int album_status;
    public String background_color;
    @SerializedName("cover_colors")
    public List<CoverColor> coverColors;
    public String cover_color_name;
    public String cover_color;
    /**
     * Cover dimensions, prices, postage and amounts paid are all kept as strings, so callers must
     * parse them before doing any arithmetic; a missing key leaves them null.
     */
    public String cover_real_width;
    public String order_create_time;
    public String cover_real_height;
    public String price;
    public String real_price;
    public String postage;
    public String order_id;
    public String oss_url;
    public String edition_id;
    public String edition_name;
    public String money_paid;
    public String trade_no;
    /**
     * These int fields default to 0 when the key is absent, so a real 0 can't be told apart from a
     * missing value.
     */
    public int recommend_type;
    public int number;
    public int image_count;
    public int upload_image_count;
    public String template_title;
    /**
     * Per-page images; null if the JSON had no image key.
     */
    public List<ImageBean> image;

    public int getAlbum_status() {
        return album_status;
    }

    public String getBackground_color() {
        return background_color;
    }

    public String getCover_color_name(){return cover_color_name;}

    public List<CoverColor> getCoverColors() {return coverColors;}

    public String getCover_color(){return cover_color;}

    public String getCover_real_width() {
        return cover_real_width;
    }


    public String getOrder_create_time() {
        return order_create_time;
    }

    public String getCover_real_height() {
        return cover_real_height;
    }

    public String getPrice(){return price;}

    public String getReal_price(){return  real_price;}

    public String getPostage(){return postage;}

    public String getOrder_id() {
        return order_id;
    }

    public String getOss_url() {
        return oss_url;
    }

    /** Returns the thumbnail URL: "_t" inserted before the file extension. */
    public String getThumbUrl() {
        // Starts from oss_url itself, so a null URL or one with no dot is returned unchanged.
        String url = oss_url;
        if (oss_url != null) {
            // lastIndexOf searches the whole string, so only the final dot counts: for
            // "a/b.c/photo.jpg" it finds the dot before "jpg", giving "a/b.c/photo_t.jpg".
            int index = oss_url.lastIndexOf(".");
            if (index != -1) {
                // The second substring starts at the dot itself, so the original extension is kept
                // after the inserted "_t".
                url = oss_url.substring(0, index) + "_t" + oss_url.substring(index);
            }
        }
        return url;
    }

    public String getEdition_id(){return edition_id;}

    public String getEdition_name(){return edition_name;}

    public String getMoney_paid(){return money_paid;}

    public String getTrade_no() {
        return trade_no;
    }

    public int getRecommend_type() {
        return recommend_type;
    }

    public int getNumber() {
        return number;
    }

    public int getImage_count() {return image_count;}

    public int getUpload_image_count(){return upload_image_count;}

    public String getTemplate_title(){return template_title;}

    public List<ImageBean> getImage() {
        return image;
    }

    public void setAlbum_status(int album_status) {
        this.album_status = album_status;
    }

    public void setBackground_color(String background_color) {
        this.background_color = background_color;
    }

    public void setCoverColors(List<CoverColor> coverColors) {this.coverColors = coverColors;}

    public void setCover_color_name(String cover_color_name) {this.cover_color_name = cover_color_name;}

    public void setCover_color(String cover_color) {this.cover_color = cover_color;}

    public void setCover_real_width(String cover_real_width) {
        this.cover_real_width = cover_real_width;
    }

    public void setOrder_create_time(String order_create_time) {
        this.order_create_time = order_create_time;
    }

    public void setCover_real_height(String cover_real_height) {
        this.cover_real_height = cover_real_height;
    }

    public void setPrice(String price){this.price = price;}

    public void setReal_price(String real_price){this.real_price = real_price;}

    public void setPostage(String postage){this.postage = postage;}

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setOss_url(String oss_url) {
        this.oss_url = oss_url;
    }

    public void setEdition_id(String edition_id){this.edition_id = edition_id;}

    public void setEdition_name(String edition_name){this.edition_name = edition_name;}

    public void setMoney_paid(String money_paid){this.money_paid = money_paid;}

    public void setTrade_no(String trade_no) {
        this.trade_no = trade_no;
    }

    public void setRecommend_type(int recommend_type) {
        this.recommend_type = recommend_type;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setImage_count(int image_count) {this.image_count = image_count;}

    public void setUpload_image_count(int upload_image_count){this.upload_image_count = upload_image_count;}

    public void setTemplate_title(String template_title){this.template_title = template_title;}

    public void setImage(List<ImageBean> image) {
        this.image = image;
    }

    /**
     * One page image: its storage URL, the page it belongs to and its pixel size, held as plain
     * fields whose ints read 0 when absent.
     */
    public static class ImageBean {
        public String image_oss;
        public int page_number;
        public int width;
        public int height;

        public String getImage_oss() {
            return image_oss;
        }

        public int getPage_number() {
            return page_number;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public void setImage_oss(String image_oss) {
            this.image_oss = image_oss;
        }

        public void setPage_number(int page_number) {
            this.page_number = page_number;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }

}
