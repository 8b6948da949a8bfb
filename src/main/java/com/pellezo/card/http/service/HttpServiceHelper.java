package com.pellezo.card.http.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.pellezo.card.http.PellezoCardApi;
import com.pellezo.card.http.exception.JwHttpException;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.Tool;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 在后台线程调用 PellezoCardApi，结果在主线程交给 HttpRequestCallBack：
 * onPreStart，然后 status 为 "0" 时 onSuccessReceive，其他 status 时 onFailureReceive，
 * IOException 时 onIoError，JwHttpException 或 RuntimeException 时 onServerError，最后 onFinally。
 * 没有网络时不发请求，只调用 onNetWorkInvalid 和 onFinally。callBack 可以为 null。
 * 返回的 RequestHandler.cancel() 之后不再调用 callBack。
 */
public class HttpServiceHelper {

    private static final String TAG = "HttpServiceHelper";
    private static final String STATUS_SUCCESS = "0";

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * 一个 PellezoCardApi 调用
     */
    private interface ApiCall {
        BaseResponse call() throws IOException, JwHttpException;
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private static class Request implements RequestHandler, Runnable {
        private final HttpRequestCallBack mCallBack;
        private final ApiCall mCall;
        private volatile boolean mCancelled;
        private Future<?> mFuture;

        Request(HttpRequestCallBack callBack, ApiCall call) {
            mCallBack = callBack;
            mCall = call;
        }

        @Override
        public void cancel() {
            mCancelled = true;
            if (mFuture != null) {
                mFuture.cancel(true);
            }
        }

        @Override
        public void run() {
            BaseResponse response = null;
            Exception ioError = null;
            Exception serverError = null;
            try {
                response = mCall.call();
            } catch (IOException e) {
                DebugLog.logd(TAG, "io error", e);
                ioError = e;
            } catch (JwHttpException e) {
                DebugLog.logd(TAG, "server error", e);
                serverError = e;
            } catch (RuntimeException e) {
                DebugLog.logd(TAG, "server error", e);
                serverError = e;
            }
            final BaseResponse result = response;
            final Exception io = ioError;
            final Exception server = serverError;
            onMain(new Runnable() {
                @Override
                public void run() {
                    if (mCancelled || mCallBack == null) {
                        return;
                    }
                    try {
                        if (io != null) {
                            mCallBack.onIoError(io);
                        } else if (server != null) {
                            mCallBack.onServerError(server);
                        } else if (STATUS_SUCCESS.equals(result.getStatus())) {
                            mCallBack.onSuccessReceive(result);
                        } else {
                            mCallBack.onFailureReceive(result);
                        }
                    } finally {
                        mCallBack.onFinally();
                    }
                }
            });
        }
    }

    private static void onMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    private static RequestHandler execute(Context context, final HttpRequestCallBack callBack,
            ApiCall call) {
        final Request request = new Request(callBack, call);
        if (!Tool.hasInternet(context)) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    if (callBack != null) {
                        try {
                            callBack.onNetWorkInvalid();
                        } finally {
                            callBack.onFinally();
                        }
                    }
                }
            });
            return request;
        }
        onMain(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onPreStart();
                }
                request.mFuture = EXECUTOR.submit(request);
            }
        });
        return request;
    }

    public static RequestHandler verifyCode(Context context, final String userName,
            final String verifyCode, HttpRequestCallBack callBack) {
        return execute(context, callBack, new ApiCall() {
            @Override
            public BaseResponse call() throws IOException, JwHttpException {
                return PellezoCardApi.sendVerifyCode(userName, verifyCode);
            }
        });
    }

    /**
     * @param code 用户输入的图片验证码
     * @param rCode 图片验证码的 id
     */
    public static RequestHandler registerByMobile(Context context, final String userName,
            final String secret, final String code, final String rCode,
            HttpRequestCallBack callBack) {
        return execute(context, callBack, new ApiCall() {
            @Override
            public BaseResponse call() throws IOException, JwHttpException {
                return PellezoCardApi.register4phoneNumber(userName, secret, rCode, code);
            }
        });
    }

    public static RequestHandler setpassWord(Context context, final String userName,
            final String password, final String passwordConfirm, final String verifyCode,
            final String trialUserId, HttpRequestCallBack callBack) {
        return execute(context, callBack, new ApiCall() {
            @Override
            public BaseResponse call() throws IOException, JwHttpException {
                return PellezoCardApi.setPassword(userName, verifyCode, password, passwordConfirm,
                        trialUserId);
            }
        });
    }

    public static RequestHandler doLogin(Context context, final String userName,
            final String password, HttpRequestCallBack callBack) {
        return execute(context, callBack, new ApiCall() {
            @Override
            public BaseResponse call() throws IOException, JwHttpException {
                return PellezoCardApi.login(userName, password);
            }
        });
    }

    public static RequestHandler logout(Context context, final String userId,
            HttpRequestCallBack callBack) {
        return execute(context, callBack, new ApiCall() {
            @Override
            public BaseResponse call() throws IOException, JwHttpException {
                return PellezoCardApi.logout(userId);
            }
        });
    }

    public static RequestHandler validatePassword(Context context, final String userId,
            final String password, HttpRequestCallBack callBack) {
        return execute(context, callBack, new ApiCall() {
            @Override
            public BaseResponse call() throws IOException, JwHttpException {
                return PellezoCardApi.validatePassword(userId, password);
            }
        });
    }

    public static RequestHandler changePassword(Context context, final String userId,
            final String password, final String passwordConfirm, final String token,
            final String oldPassword, HttpRequestCallBack callBack) {
        return execute(context, callBack, new ApiCall() {
            @Override
            public BaseResponse call() throws IOException, JwHttpException {
                return PellezoCardApi.changePassword(userId, password, passwordConfirm, token,
                        oldPassword);
            }
        });
    }

    public static RequestHandler setPassword4third(Context context, final String userId,
            final String password, final String passwordConfirm, final String token,
            HttpRequestCallBack callBack) {
        return execute(context, callBack, new ApiCall() {
            @Override
            public BaseResponse call() throws IOException, JwHttpException {
                return PellezoCardApi.setPassword4third(userId, password, passwordConfirm, token);
            }
        });
    }

    /**
     * 找回密码：向帐号发送验证码
     *
     * @param rCode 图片验证码的 id
     * @param code 用户输入的图片验证码
     */
    public static RequestHandler getBackPassword4mobile2code(Context context,
            final String userName, final String rCode, final String code,
            HttpRequestCallBack callBack) {
        return execute(context, callBack, new ApiCall() {
            @Override
            public BaseResponse call() throws IOException, JwHttpException {
                return PellezoCardApi.getFindPassword(userName, rCode, code);
            }
        });
    }

    public static RequestHandler resetPassword(Context context, final String userName,
            final String rCode, final String verifyCode, final String password,
            final String passwordConfirm, HttpRequestCallBack callBack) {
        return execute(context, callBack, new ApiCall() {
            @Override
            public BaseResponse call() throws IOException, JwHttpException {
                return PellezoCardApi.resetPassword(userName, verifyCode, password,
                        passwordConfirm, rCode);
            }
        });
    }

    /**
     * @param code 用户输入的图片验证码
     * @param rCode 图片验证码的 id
     */
    public static RequestHandler bindUserName(Context context, final String userId,
            final String oldUserName, final String newUserName, final String code,
            final String rCode, HttpRequestCallBack callBack) {
        return execute(context, callBack, new ApiCall() {
            @Override
            public BaseResponse call() throws IOException, JwHttpException {
                return PellezoCardApi.bindUsername(userId, oldUserName, newUserName, rCode, code);
            }
        });
    }

    public static RequestHandler confirmBindUserName(Context context, String userId,
            String newUserName, String verifyCode, HttpRequestCallBack callBack) {
        final Bundle params = new Bundle();
        params.putString("userId", userId);
        params.putString("newusername", newUserName);
        params.putString("verifyCode", verifyCode);
        return execute(context, callBack, new ApiCall() {
            @Override
            public BaseResponse call() throws IOException, JwHttpException {
                return PellezoCardApi.confirmBindUserName(params);
            }
        });
    }

    public static RequestHandler getAccountInfo(Context context, final String userId,
            HttpRequestCallBack callBack) {
        return execute(context, callBack, new ApiCall() {
            @Override
            public BaseResponse call() throws IOException, JwHttpException {
                return PellezoCardApi.getAccountInfo(userId);
            }
        });
    }

    public static RequestHandler getThirdInfo(Context context, final String userId,
            HttpRequestCallBack callBack) {
        return execute(context, callBack, new ApiCall() {
            @Override
            public BaseResponse call() throws IOException, JwHttpException {
                return PellezoCardApi.getThirdInfo(userId);
            }
        });
    }

    public static RequestHandler uploadMySignature(Context context, final String userId,
            final String signature, HttpRequestCallBack callBack) {
        return execute(context, callBack, new ApiCall() {
            @Override
            public BaseResponse call() throws IOException, JwHttpException {
                return PellezoCardApi.uploadSignature(userId, signature);
            }
        });
    }

    public static RequestHandler getRemoteSettings(Context context, final String userId,
            HttpRequestCallBack callBack) {
        return execute(context, callBack, new ApiCall() {
            @Override
            public BaseResponse call() throws IOException, JwHttpException {
                return PellezoCardApi.getRemoteSettings(userId);
            }
        });
    }

    public static RequestHandler updateRemoteSettings(Context context, final String userId,
            final int type, final boolean value, HttpRequestCallBack callBack) {
        return execute(context, callBack, new ApiCall() {
            @Override
            public BaseResponse call() throws IOException, JwHttpException {
                return PellezoCardApi.updateRemoteSettings(userId, type, value);
            }
        });
    }

    public static RequestHandler getTextPush(Context context, final String userId,
            final String count, HttpRequestCallBack callBack) {
        return execute(context, callBack, new ApiCall() {
            @Override
            public BaseResponse call() throws IOException, JwHttpException {
                return PellezoCardApi.getTextPush(userId, count);
            }
        });
    }

    public static RequestHandler getCard(Context context, final String userId,
            final String cardId, HttpRequestCallBack callBack) {
        return execute(context, callBack, new ApiCall() {
            @Override
            public BaseResponse call() throws IOException, JwHttpException {
                return PellezoCardApi.getCard(userId, cardId);
            }
        });
    }

    public static RequestHandler getCardStatus(Context context, final String userId,
            final String targetId, HttpRequestCallBack callBack) {
        return execute(context, callBack, new ApiCall() {
            @Override
            public BaseResponse call() throws IOException, JwHttpException {
                return PellezoCardApi.getCardStatus(userId, targetId);
            }
        });
    }

    public static RequestHandler exportCards(Context context, String userId, String type,
            String email, HttpRequestCallBack callBack) {
        final Bundle params = new Bundle();
        params.putString("userId", userId);
        params.putString("type", type);
        params.putString("email", email);
        return execute(context, callBack, new ApiCall() {
            @Override
            public BaseResponse call() throws IOException, JwHttpException {
                return PellezoCardApi.exportCards(params);
            }
        });
    }

    /**
     * @param targetIds 接收名片的人，逗号分隔
     */
    public static RequestHandler doShareCard(Context context, final String userId,
            final String cardId, final String targetIds, HttpRequestCallBack callBack) {
        return execute(context, callBack, new ApiCall() {
            @Override
            public BaseResponse call() throws IOException, JwHttpException {
                return PellezoCardApi.shareCard(userId, cardId, targetIds);
            }
        });
    }

    public static RequestHandler doCollectMyCard(Context context, final String userId,
            HttpRequestCallBack callBack) {
        return execute(context, callBack, new ApiCall() {
            @Override
            public BaseResponse call() throws IOException, JwHttpException {
                return PellezoCardApi.collectMy(userId);
            }
        });
    }

    public static RequestHandler doSwapCard(Context context, final String userId,
            final String target, final String cardId, final boolean displayPhone,
            final boolean displayMobile, final String refer, final String meters,
            final String reason, HttpRequestCallBack callBack) {
        return execute(context, callBack, new ApiCall() {
            @Override
            public BaseResponse call() throws IOException, JwHttpException {
                return PellezoCardApi.swapCard(userId, target, cardId, displayPhone,
                        displayMobile, refer, meters, reason);
            }
        });
    }

    public static RequestHandler doSwapCardsBatch(Context context, final String userId,
            final String targetIds, HttpRequestCallBack callBack) {
        return execute(context, callBack, new ApiCall() {
            @Override
            public BaseResponse call() throws IOException, JwHttpException {
                return PellezoCardApi.swapBatch(userId, targetIds);
            }
        });
    }

    public static RequestHandler searchByMobile(Context context, final String userId,
            final String mobile, HttpRequestCallBack callBack) {
        return execute(context, callBack, new ApiCall() {
            @Override
            public BaseResponse call() throws IOException, JwHttpException {
                return PellezoCardApi.searchByMobile(userId, mobile);
            }
        });
    }

    public static RequestHandler inviteCardBySMS(Context context, final String userId,
            final String cardId, HttpRequestCallBack callBack) {
        return execute(context, callBack, new ApiCall() {
            @Override
            public BaseResponse call() throws IOException, JwHttpException {
                return PellezoCardApi.inviteCardBySMS(userId, cardId);
            }
        });
    }

    public static RequestHandler inviteContactBySMS(Context context, final String userId,
            final String contextId, HttpRequestCallBack callBack) {
        return execute(context, callBack, new ApiCall() {
            @Override
            public BaseResponse call() throws IOException, JwHttpException {
                return PellezoCardApi.inviteContactBySMS(userId, contextId);
            }
        });
    }

    public static RequestHandler smartRecommend(Context context, final String userId,
            final String cardId, final String startCardId, final int type, final int page,
            final int pageSize, HttpRequestCallBack callBack) {
        return execute(context, callBack, new ApiCall() {
            @Override
            public BaseResponse call() throws IOException, JwHttpException {
                return PellezoCardApi.smartRecommend(userId, cardId, startCardId, type, page,
                        pageSize);
            }
        });
    }

    public static RequestHandler cardRecommend(Context context, final String userId,
            final String startCardId, final int page, final int pageSize,
            HttpRequestCallBack callBack) {
        return execute(context, callBack, new ApiCall() {
            @Override
            public BaseResponse call() throws IOException, JwHttpException {
                return PellezoCardApi.cardRecommend(userId, startCardId, page, pageSize);
            }
        });
    }

    public static RequestHandler lbsNear(Context context, final String userId, final String lon,
            final String lat, HttpRequestCallBack callBack) {
        return execute(context, callBack, new ApiCall() {
            @Override
            public BaseResponse call() throws IOException, JwHttpException {
                return PellezoCardApi.lbsNear(userId, lon, lat);
            }
        });
    }

    public static RequestHandler nearPage(Context context, final String userId, final String lon,
            final String lat, final int page, HttpRequestCallBack callBack) {
        return execute(context, callBack, new ApiCall() {
            @Override
            public BaseResponse call() throws IOException, JwHttpException {
                return PellezoCardApi.nearPager(userId, lon, lat, page);
            }
        });
    }

    public static RequestHandler erasePosition(Context context, final String userId,
            HttpRequestCallBack callBack) {
        return execute(context, callBack, new ApiCall() {
            @Override
            public BaseResponse call() throws IOException, JwHttpException {
                return PellezoCardApi.erasePosition(userId);
            }
        });
    }

    public static RequestHandler doPostDeleteChatMessage(Context context, final String userId,
            final int sequence, HttpRequestCallBack callBack) {
        return execute(context, callBack, new ApiCall() {
            @Override
            public BaseResponse call() throws IOException, JwHttpException {
                return PellezoCardApi.deleteChatMessage(userId, sequence);
            }
        });
    }

    public static RequestHandler endDiDiShare(Context context, final String userId,
            HttpRequestCallBack callBack) {
        return execute(context, callBack, new ApiCall() {
            @Override
            public BaseResponse call() throws IOException, JwHttpException {
                return PellezoCardApi.endDiDiShare(userId);
            }
        });
    }

    public static RequestHandler requestLicaiActivityData(Context context, final String userId,
            HttpRequestCallBack callBack) {
        return execute(context, callBack, new ApiCall() {
            @Override
            public BaseResponse call() throws IOException, JwHttpException {
                return PellezoCardApi.requestLicaiActivityData(userId);
            }
        });
    }
}
