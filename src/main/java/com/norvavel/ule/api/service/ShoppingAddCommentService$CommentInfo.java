package com.norvavel.ule.api.service;

/**
 * 添加评论的Entity信息
 */
public class ShoppingAddCommentService$CommentInfo{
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
         * Sets deliveryOrderId to an empty string; commentSource keeps its default null.
         */
        public ShoppingAddCommentService$CommentInfo(String productId,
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
         * Like the first constructor but with a delivery order ID; commentSource keeps its default
         * null.
         */
        public ShoppingAddCommentService$CommentInfo(String productId,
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
         * The only constructor that sets every field, including commentSource.
         */
        public ShoppingAddCommentService$CommentInfo(String productId,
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
