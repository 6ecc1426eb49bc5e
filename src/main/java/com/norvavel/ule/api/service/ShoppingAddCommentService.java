/*
 * Posts a product comment with three quality ratings and reports the outcome to one registered
 * listener. The caller fills a CommentInfo, and setconfig turns its fields, together with the
 * inherited clmID, marketID and baseInfo, into a form-style POST body. execute starts an
 * httptask4ule that calls back Start, Complete or Error on this object. Complete builds a
 * ResultViewModle from the response text for Success, while Error keeps retrying through getData
 * while the inherited counter allows and then calls Failure. Listener calls happen only when a
 * listener is set and myExpired is false.
 */
package com.norvavel.ule.api.service;

import a.b.a.d;

import com.norvavel.ule.api.Configitem;
import com.norvavel.ule.api.ConstData;
import com.norvavel.ule.api.httptaskException;
import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.task.httptask4ule;
import com.norvavel.ule.common.domain.AppInfo;
import com.norvavel.ule.common.domain.DeviceInfo;
import com.norvavel.ule.common.domain.ResultViewModle;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.util.UleLog;

public class ShoppingAddCommentService extends baseservice {
    /**
     * Read only when the body is built, so changes to the shared CommentInfo object after
     * construction still reach the request; a null value here makes initPostParams throw.
     */
    private CommentInfo _commentInfo;

    /**
     * The cache value is fixed here for every comment request, whichever CommentInfo constructor
     * the caller used.
     */
    public ShoppingAddCommentService(String taskTag, AppInfo appInfo, UserInfo userInfo, DeviceInfo deviceInfo, String clmID, String marketID, String baseInfo, CommentInfo commentInfo) {
        super(ConstData.API_URL_commentAdd, taskTag, appInfo, userInfo, deviceInfo, clmID, marketID, baseInfo);
        this._commentInfo=commentInfo;
        this.cache="0#-1#0";
    }


    /**
     * Casting or model-building failures set rst.Message to the exception text and go through
     * Error, so the listener sees either Success with a model or, after retries, Failure.
     */
    @Override
    public void Complete(httptaskresult rst) {
        super.Complete(rst);
        ResultViewModle result =null;
        try {
            String json = (String) rst.Response;
            d data = new d(json);
            result=new ResultViewModle(data);
        } catch (Exception ex) {
            UleLog.excaption(ex);
            rst.Message = ex.getMessage();
            Error(rst);
            return;
        }
        if (serviceLinstener!= null&&!myExpired) {
            serviceLinstener.Success(rst,result);
        }
    }

    @Override
    public void Error(httptaskresult rst) {
        super.Error(rst);
        // Each pass through here costs one count: with _count at 1 a failing post is tried once
        // more, then Failure is called. The sleep blocks the calling thread for _delay.
        if (_retryAble && _count > 0) {
            _count--;
            try {
                Thread.sleep(_delay);
                getData();
            } catch (Exception e) {
                UleLog.excaption(e);
                // An interrupted sleep or a throwing getData re-enters Error with the same result,
                // consuming another retry or ending in Failure.
                Error(rst);
            }
        } else {
            if (serviceLinstener != null && !myExpired) {
                serviceLinstener.Failure(rst);
            }
        }
    }

    @Override
    public void Progress(httptaskresult rst) {
        super.Progress(rst);
    }

    @Override
    public void Start(httptaskresult rst) {
        super.Start(rst);
        if (serviceLinstener != null && !myExpired) {
            serviceLinstener.Start(rst);
        }
    }

    /**
     * Any httptaskException is only logged, so the listener gets no Failure for a task that never
     * started.
     */
    @Override
    protected void execute(Configitem config) {
        super.execute(config);
        try {
            httptask4ule task = new httptask4ule(config);
            task.SetIhttptaskhandler(this);
            task.start();
        } catch (httptaskException ex) {
            UleLog.excaption(ex);
        }
    }

    protected AddCommentServiceLinstener serviceLinstener;

    public void setAddCommentServiceLinstener(AddCommentServiceLinstener serviceLinstener) {
        this.serviceLinstener = serviceLinstener;
    }

    /**
     * The ten CommentInfo values come first and the three inherited values last, each joined by
     * "&" with no escaping; a null field such as an unset commentSource is written as the text
     * null.
     */
    private String initPostParams() {
        StringBuilder sb = new StringBuilder();
        sb.append("productId=").append(_commentInfo.productId)
                .append("&productName=").append(_commentInfo.productName)
                .append("&usrId=").append(_commentInfo.usrId)
                .append("&usrName=").append(_commentInfo.usrName)
                .append("&content=").append(_commentInfo.content)
                .append("&deliveryOrderId=").append(_commentInfo.deliveryOrderId)
                .append("&productQuality=").append(_commentInfo.productQuality)
                .append("&serviceQuality=").append(_commentInfo.serviceQuality)
                .append("&logisticsQuality=").append(_commentInfo.logisticsQuality)
                .append("&commentSource=").append(_commentInfo.commentSource)
                .append("&clmID=").append(this.clmID)
                .append("&marketID=").append(this.marketID)
                .append("&baseInfo=").append(this.baseInfo);
        return sb.toString();
    }

    private String initQueryParams() {
        StringBuilder sb = new StringBuilder();
        return sb.toString();
    }

    /**
     * QueryParams is always the empty string, so every value travels in the POST body.
     */
    @Override
    protected Configitem setconfig(Configitem config) {
        config.PostParams = initPostParams();
        config.QueryParams = initQueryParams();

        config.cacheParam=this.cache;
        return config;
    }

    /**
     * Start comes before the request runs; afterwards exactly one of Success or Failure follows
     * unless the service is expired or the task never starts.
     */
    public interface AddCommentServiceLinstener {

        void Start(httptaskresult rst);

        void Success(httptaskresult rst, ResultViewModle result);

        void Failure(httptaskresult rst);
    }

    /**
     * 添加评论的Entity信息
     */
    public static class CommentInfo{
        public String productId; //商品ID
        public String productName; //商品名称
        public String usrId; //用户ID
        public String usrName; //用户名称
        public String content; //评论内容
        public String deliveryOrderId; //订单配送Id
        public String productQuality; //满意度--商品质量
        public String serviceQuality; //满意度--服务质量
        public String logisticsQuality; //满意度--物流质量
        public String commentSource; //评论来源

        /**
         * Used when there is no delivery order: deliveryOrderId becomes the empty string, and
         * commentSource stays null, so the body reads "commentSource=null".
         */
        public CommentInfo(String productId,
                           String productName,
                           String usrId,
                           String usrName,
                           String content,
                           String productQuality,
                           String serviceQuality,
                           String logisticsQuality){
            this.productId=productId;
            this.productName=productName;
            this.usrId=usrId;
            this.usrName=usrName;
            this.content=content;
            this.productQuality=productQuality;
            this.serviceQuality=serviceQuality;
            this.logisticsQuality=logisticsQuality;
            this.deliveryOrderId="";
        }

        /**
         * Sets everything except commentSource, which stays null and is sent as the text null.
         */
        public CommentInfo(String productId,
                       String productName,
                       String usrId,
                       String usrName,
                       String content,
                       String productQuality,
                       String serviceQuality,
                       String logisticsQuality,
                       String deliveryOrderId){
            this.productId=productId;
            this.productName=productName;
            this.usrId=usrId;
            this.usrName=usrName;
            this.content=content;
            this.productQuality=productQuality;
            this.serviceQuality=serviceQuality;
            this.logisticsQuality=logisticsQuality;
            this.deliveryOrderId=deliveryOrderId;
        }

        /**
         * The only constructor that sets commentSource, so every field gets the caller's value.
         */
        public CommentInfo(String productId,
                           String productName,
                           String usrId,
                           String usrName,
                           String content,
                           String productQuality,
                           String serviceQuality,
                           String logisticsQuality,
                           String deliveryOrderId,
                           String commentSource){
            this.productId=productId;
            this.productName=productName;
            this.usrId=usrId;
            this.usrName=usrName;
            this.content=content;
            this.productQuality=productQuality;
            this.serviceQuality=serviceQuality;
            this.logisticsQuality=logisticsQuality;
            this.deliveryOrderId=deliveryOrderId;
            this.commentSource=commentSource;
        }
    }
}
