/*
 * Loads the current child's paged top-up history from ApiClient on AsyncTask threads and passes
 * the parsed TopupBean lists to an ITopupListCallback. getNewData always fetches page 1 and resets
 * the shared pageIndex to 1 in onPreExecute. getMoreData asks for pageIndex+1 and moves pageIndex
 * forward only when that page comes back with records. getNewData has to run first for paging to
 * continue from page 2. Both methods read the child id when they are called.
 */
package com.elneto.mibaby.schooltopup.model;

import android.os.AsyncTask;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.schooltopup.presenter.ITopupListCallback;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopUpListModel {

    /**
     * This is the last page loaded. It starts at 0, so calling getMoreData before any getNewData
     * requests page 1. It is written on the UI thread and read in
     * GetMorePaymentList.doInBackground.
     */
    private int pageIndex;

    public void getNewData(ITopupListCallback callback){
        // The child id is captured here so the background task queries the child that was current
        // at request time.
        String childId = MibabyApplication.getInstance().getCurrentChild().getId();
        new GetPaymentList(childId, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public void getMoreData(ITopupListCallback callback){
        String childId = MibabyApplication.getInstance().getCurrentChild().getId();
        new GetMorePaymentList(childId, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public class GetPaymentList extends AsyncTask<String, Object, Result>{

        public String childId;
        public ITopupListCallback callback;

        public GetPaymentList(String childId, ITopupListCallback callback){
            this.childId = childId;
            this.callback = callback;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Reset here so that a later getMoreData continues from page 2.
            pageIndex = 1;
        }

        @Override
        public Result doInBackground(String... strings) {
            try{
                // The page is fixed at 1, which matches the reset in onPreExecute.
                return ApiClient.getTopUpSuccessList(childId, 1);
            }catch (Exception e){
                e.printStackTrace();
                // A null result is reported later through getListFailed.
                return null;
            }
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            try {

                // A null result or entity goes to getListFailed; code 20005 goes to noData; any
                // code other than these and 34000 goes to getListFailed. A success reply without a
                // "list" key, or one that fails to parse, produces no callback.
                if(result != null && result.entity != null){
                    if(result.getCode().equals("34000")) {		// 请求成功
                        try {
                            JSONObject jsonObj = (JSONObject)result.entity;
                            if(jsonObj.has("list")) {
                                JSONArray list = jsonObj.getJSONArray("list");
                                callback.getListSuccess(TopupBean.parse(list));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if(result.getCode().equals("20005")) {
                        callback.noData();
                    } else {
                        callback.getListFailed("充值数据异常");
                    }
                }else{
                    callback.getListFailed("服务器异常");
                }

            }catch (Throwable e){
                // Any exception from getCode or from a callback is logged and swallowed here.
                e.printStackTrace();
            }
        }
    }

    public class GetMorePaymentList extends AsyncTask<String, Object, Result>{

        public String childId;
        public ITopupListCallback callback;

        public GetMorePaymentList(String childId, ITopupListCallback callback){
            this.childId = childId;
            this.callback = callback;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Result doInBackground(String... strings) {
            try{
                // This requests the page after the last one loaded; after getNewData, pageIndex is
                // 1, so page 2 is fetched.
                return ApiClient.getTopUpSuccessList(childId, pageIndex + 1);
            }catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            if(result != null && result.entity != null){
                if(result.getCode().equals("34000")) {		// 请求成功
                    try {
                        JSONObject jsonObj = (JSONObject)result.entity;
                        if(jsonObj.has("list")) {
                            JSONArray list = jsonObj.getJSONArray("list");
                            // pageIndex moves forward only on a non-empty page, so after an empty
                            // or failed request the next call asks for the same page again.
                            if(list.length() > 0){
                                pageIndex ++;
                                List<TopupBean> beans = TopupBean.parse(list);
                                callback.getMoreSuccess(beans);
                            }else{
                                callback.noMoreData();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse error ends paging through noMoreData instead of reporting a
                        // failure.
                        callback.noMoreData();
                    }

                }else{
                    callback.noMoreData();
                }
            }else{
                callback.noMoreData();
            }
        }
    }
}
