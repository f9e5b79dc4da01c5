/*
 * Runs in-game payment through one shared instance: it shows the QQ/WX login dialog, creates a
 * signed order on the backend, then either pays through YSDK (after a balance query) or hands the
 * order to DordaDexEngine's own pay flow. After a YSDK payment, or after the player confirms a
 * balance-only payment, LoopTimer repeatedly asks the server to deliver the product until
 * isPaySucc becomes true. ReportPurchaseEventTimer starts once an order number exists; it polls
 * the order report endpoint and forwards the paid amount to ChannelHelper. The timers and the
 * callbacks share the mutable orderNo, isPaySucc, loopTimer and progressDialog fields, and results
 * reach the game only through gameListener.
 */
package com.cybefen.clustersdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.Toast;

import com.cybefen.channel.utils.ChannelHelper;
import com.cybefen.clustersdk.bean.BalanceBean;
import com.cybefen.clustersdk.bean.LoginResultBean;
import com.cybefen.clustersdk.bean.PayInfo;
import com.cybefen.clustersdk.bean.ReportPurchaseBean;
import com.cybefen.clustersdk.listener.GameListener;
import com.cybefen.clustersdk.yyb.LoginDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.dordadex.engine.PayCallBack;
import com.dordadex.engine.DordaDexEngine;
import com.dordadex.http.constant.HttpConstants;
import com.dordadex.http.update.JsonCallback;
import com.dordadex.http.update.LzyResponse;
import com.dordadex.http.update.SimpleResponse;
import com.dordadex.http.update.bean.PayOrderBean;
import com.dordadex.utils.CommonUtils;
import com.dordadex.utils.SPUtils;
import com.dordadex.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkHelper {
	private GameListener gameListener;
	public LoginResultBean mUser;
	private LoginDialog ysdkLoginDialog;

	/**
	 * Sent as yyb_game in the signed order and as game on the balance and delivery requests.
	 */
	private String gameKey;
	private LoopTimer loopTimer;
	/**
	 * Only a successful delivery response sets this; starting a YSDK recharge or building a
	 * LoopTimer clears it, and LoopTimer.onTick reads it to stop polling.
	 */
	private boolean isPaySucc;
	/**
	 * Backend order number of the latest order; each new order overwrites it, and the report timer
	 * reads it, so only the latest order is reported.
	 */
	private String orderNo;
	private ProgressDialog progressDialog;
	/**
	 * Created with the instance and reused for every order through start and cancel.
	 */
	private ReportPurchaseEventTimer purchaseEventTimer = new ReportPurchaseEventTimer();

	/**
	 * Holder idiom: class initialization creates the instance once, on the first getInstance call.
	 */
	private static class YsdkUserApiHolder {
		private static final SdkHelper instance = new SdkHelper();
	}

	private SdkHelper() {
	}

	public static SdkHelper getInstance() {
		return YsdkUserApiHolder.instance;
	}

	void setGameListener(GameListener gameListener) {
		this.gameListener = gameListener;
	}

	public GameListener getGameListener() {
		return gameListener;
	}

	/**
	 * The dialog and its listener are created once and reused, so the listener keeps the activity
	 * from the first call.
	 */
	public void showLoginDialog(final Activity activity) {
        if (ysdkLoginDialog == null) {
            ysdkLoginDialog = new LoginDialog();
            ysdkLoginDialog.setLoginListener(new LoginDialog.LoginListener(){
                @Override
                public void startLogin(ePlatform platform) {

                    // WX login is tried only when that platform is installed; QQ login starts
                    // without that check.
                    if (platform == ePlatform.WX) {
                        if (YSDKApi.isPlatformInstalled(ePlatform.WX)) {
                            YSDKApi.login(ePlatform.WX);
                        } else {
                            Toast.makeText(activity, "未安装微信，请安装后再试", Toast.LENGTH_SHORT).show();
                        }
                    } else if (platform == ePlatform.QQ) {
                        YSDKApi.login(ePlatform.QQ);
                    }

                }
			});
		}

		ysdkLoginDialog.show(activity.getFragmentManager(), LoginDialog.TAG, false);
	}

	void dismissLoginDialog() {
		if (null != ysdkLoginDialog) {
			ysdkLoginDialog.dismiss();
		}
	}
	
	public String getGameKey() {
		return gameKey;
	}

	public void setGameKey(String gameKey) {
		this.gameKey = gameKey;
	}

	/**
	 * Fills a fresh UserLoginRet from YSDK's stored login record; the caller treats flag 0 as a
	 * usable login.
	 */
	private static UserLoginRet getUserLoginRet() {
		UserLoginRet ret = new UserLoginRet();
		YSDKApi.getLoginRecord(ret);
		return ret;
	}

	/**
	 * money is a string amount in fen (see getYybMoney and fenConvertToYuan); iconId is decoded as
	 * a bitmap resource for the recharge call.
	 */
	public void payByThirdOrYsdk(final Activity activity, final String money, String productId,
			String productName, String orderId, String roleId, String roleName, String serverId,
			String serverName, String callbackUrl, String extendData, int iconId) {
		if (ClusterSdk.isYsdk()) {
			UserLoginRet ret = getUserLoginRet();
			byte[] appResData = getImgBytes(activity, iconId);
			JSONObject ts_out_info = getYsdkExtJson(productId, orderId,
					roleId, roleName, serverId, serverName, ret, money);
			// A non-zero flag stops the payment: the player is asked to log in again and
			// logoutCallback(true) is sent instead of creating an order.
			if (ret.flag != 0) {
				Toast.makeText(activity, "登录已过期，请重新登录", Toast.LENGTH_SHORT).show();
				getInstance().getGameListener().logoutCallback(true);
				return;
			}
			createOrder(activity, money, productName, orderId, serverName, roleName, callbackUrl, extendData,
					true, appResData, ts_out_info, ret);
		} else {
			createOrder(activity, money, productName, orderId, serverName, roleName, callbackUrl, extendData,
					false, null, null, null);
		}
	}

	private void createOrder(final Activity activity, final String money, final String productName,
							 String orderId, final String serverName, final String roleName,
							 String callbackUrl, String extendData, final boolean isYsdk,
							 final byte[] appResData, final JSONObject ts_out_info, final UserLoginRet ret) {
		// TreeMap keeps the keys sorted, which gives encryptPaySign a stable order; sign is added
		// after signing, so it is not part of its own input.
		TreeMap<String, String> treeMap = new TreeMap<>();
		treeMap.put("game_fs_num", orderId);
		treeMap.put("fs_value", money);
		treeMap.put("role_name", roleName);
		treeMap.put("server", serverName);
		treeMap.put("props_name", productName);
		treeMap.put("callback_url", callbackUrl);
		treeMap.put("extend_data", extendData);
		// yyb_game is included, and signed, only for YSDK orders.
		if (isYsdk) {
			treeMap.put("yyb_game", gameKey);
		}
		String sign = Utils.encryptPaySign(treeMap);
		treeMap.put("sign", sign);

		HttpParams params = new HttpParams();
		for (String key : treeMap.keySet()) {
			params.put(key, treeMap.get(key));
		}

		// The stored Authorization token is sent on both order creation and the balance query.
		final String authorization = SPUtils.getString(activity, "Authorization");
		PostRequest<LzyResponse<PayOrderBean>> payRequest = OkGo.<LzyResponse<PayOrderBean>>post("https://api.example/v1/jzac")
				.headers("Authorization", authorization).params(params);
		payRequest.execute(new JsonCallback<LzyResponse<PayOrderBean>>() {
			@Override
			public void onStart(Request<LzyResponse<PayOrderBean>, ? extends Request> request) {
				super.onStart(request);
				// One ProgressDialog is kept on the instance and shown again, so it stays bound to
				// the activity from the first order.
				if (progressDialog == null) {
					progressDialog = ProgressDialog.show(activity, "提示" , "正在加载中,请稍候");
				} else {
					progressDialog.show();
				}
			}

			@Override
			public void onSuccess(Response<LzyResponse<PayOrderBean>> response) {
				// The backend order number becomes the delivery billno and the report key;
				// reporting starts here, before any payment is tried.
				orderNo = response.body().data.getFs_number();
				startReportPurchaseEvent();
				if (isYsdk) {
					PostRequest<LzyResponse<BalanceBean>> yybRequest = OkGo.<LzyResponse<BalanceBean>>post(YsdkConstants.BALANCE_URL)
							.headers("Authorization", authorization)
							.params("openid", ret.open_id)
							.params("access_token", ret.platform == ePlatform.QQ.val() ? ret.getPayToken(): ret.getAccessToken())
							.params("game", gameKey)
							.params("pf", ret.pf)
							.params("pfkey", ret.pf_key)
							.params("pay_type", ret.platform == ePlatform.QQ.val() ? "qq" : "wx");
					yybRequest.execute(new JsonCallback<LzyResponse<BalanceBean>>() {

						@Override
						public void onSuccess(Response<LzyResponse<BalanceBean>> response) {
							LzyResponse<BalanceBean> body = response.body();
							if (body.code == HttpConstants.SUCCESS_CODE) {
								BalanceBean balanceBean = body.data;
								String balanceStr = String.valueOf(balanceBean.getBalance());
								String realPayMoney = "";
								try {
									// Converts the fen amount into the YSDK unit; if the amount
									// can't be parsed, the method stops with a toast and
									// gameListener is not called.
									realPayMoney = getYybMoney(money, balanceBean.getRate());
								} catch (NumberFormatException e) {
									e.printStackTrace();
									Toast.makeText(activity, "金额格式有误", Toast.LENGTH_SHORT).show();
									return;
								}
								// Balance-only path, taken only when the balance is positive and
								// its string equals the converted price exactly, e.g. balance 60
								// and price 60; any other balance goes to a YSDK recharge.
								if (balanceBean.getBalance() > 0 && balanceStr.equals(realPayMoney)) {
									final String finalRealPayMoney = realPayMoney;
									new AlertDialog.Builder(activity).setCancelable(false).setTitle("余额支付")
											.setMessage("余额：" + CommonUtils.fenConvertToYuan(money) + "元").setNegativeButton("取消", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
											}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													// Confirming skips the recharge and starts delivery
													// polling directly; any previous LoopTimer is
													// cancelled first, so only one timer polls.
													if (loopTimer != null) {
														loopTimer.cancel();
														loopTimer = null;
													}
													loopTimer = new LoopTimer(getPayHttpParams(ret, orderNo, finalRealPayMoney));
													loopTimer.start();
												}
											}).show();
								} else {
									// Delivery parameters are built now so the pay listener can
									// start polling with them after a successful recharge.
									HttpParams httpParams = getPayHttpParams(ret, orderNo, realPayMoney);
									ysdkPay(activity, realPayMoney, appResData, ts_out_info, httpParams);
								}
							} else {
								CommonUtils.showToast(activity, body.message);
							}
						}

						@Override
						public void onError(String message, int code) {
							CommonUtils.showToast(activity, message);
							if (gameListener != null) {
								gameListener.payFail(message);
							}
						}

						@Override
						public void onFinish() {
							super.onFinish();
							progressDialog.dismiss();
						}
					});
				} else {
					// Non-YSDK builds hand the whole payment to DordaDexEngine and only translate
					// its callbacks into gameListener calls.
					DordaDexEngine.getEngineInstance().startPayStep(activity, money, orderNo, productName,
							serverName, roleName, new PayCallBack() {
								@Override
								public void canclePay() {
									if (gameListener != null) {
										gameListener.payFail("取消支付");
									}
								}

								@Override
								public void paySuccess() {
									if (gameListener != null) {
										PayInfo payInfo = new PayInfo();
										payInfo.payState = 1;
										payInfo.extendInfo = "success";
										gameListener.paySuccess(payInfo);
									}
								}

								@Override
								public void payFail(String message) {
									if (gameListener != null) {
										gameListener.payFail(message);
									}
								}
							});
				}
			}

			@Override
			public void onError(String message, int code) {
				CommonUtils.showToast(activity, message);
				if (gameListener != null) {
					gameListener.payFail(message);
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				progressDialog.dismiss();
			}
		});
	}

	/**
	 * The result is passed to YSDK recharge as its extension string: login identity and tokens at
	 * the top level, and role, server and product ids under data. A JSONException is only logged,
	 * and whatever was filled so far is returned.
	 */
	private JSONObject getYsdkExtJson(String productId, String orderId,
			String roleId, String roleName, String serverId, String serverName,
			UserLoginRet ret, String money) {
		JSONObject ts_out_info = new JSONObject();
		try {
			ts_out_info.put("l_type", ret.platform == ePlatform.QQ.val() ? "QQ" : "WX");
			ts_out_info.put("openid", ret.open_id);
			ts_out_info.put("pay_token", ret.getPayToken());
			ts_out_info.put("access_token", ret.getAccessToken());
			ts_out_info.put("app_order_id", orderId);
			ts_out_info.put("amount", money);
			ts_out_info.put("pf", ret.pf);
			ts_out_info.put("pfkey", ret.pf_key);

			JSONObject data = new JSONObject();
			data.put("role_id", roleId);
			data.put("role_name", roleName);
			data.put("server_id", serverId);
			data.put("server_name", serverName);
			data.put("order_id", orderId);
			data.put("product_id", productId);
			ts_out_info.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ts_out_info;
	}

	private HttpParams getPayHttpParams(UserLoginRet ret, String orderId, String realSaveNum) {
		HttpParams httpParams = new HttpParams();
		httpParams.put("openid", ret.open_id);
		httpParams.put("access_token", ret.getAccessToken());
		httpParams.put("pay_token", ret.getPayToken());
		httpParams.put("game", gameKey);
		httpParams.put("pf", ret.pf);
		httpParams.put("pfkey", ret.pf_key);
		httpParams.put("billno", orderId);
		// amt is parsed as an int from the converted amount, so a non-numeric value throws
		// NumberFormatException here.
		httpParams.put("amt", Integer.parseInt(realSaveNum));
		httpParams.put("pay_type", ret.platform == ePlatform.QQ.val() ? "qq" : "wx");
		return httpParams;
	}

	/**
	 * Decodes the drawable and re-encodes it as PNG (PNG ignores the quality value) to get raw
	 * bytes for YSDK.
	 */
	private byte[] getImgBytes(Context context, int imageId) {
		Bitmap bm = BitmapFactory.decodeResource(context.getResources(), imageId);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	// Converts the amount in fen to the YSDK amount using the given rate
	private String getYybMoney(String money, int yybRate) throws NumberFormatException {
		// Integer math throughout: with money "600" and rate 10, proportion is 10 and the result
		// is "60"; with rate 3, proportion is 33 and 600/33 truncates to "18".
		int proportion = 100 / yybRate;
		int payMoney = Integer.valueOf(money) / proportion;
		return String.valueOf(payMoney);
	}

	private void ysdkPay(final Context context, String realPayMoney, byte[] appResData
			, JSONObject jsonObject, final HttpParams httpParams) {
		// Cleared before the recharge; LoopTimer's constructor clears it again when polling
		// starts.
		isPaySucc = false;
		YSDKApi.recharge("1", realPayMoney, false, appResData, jsonObject.toString(), new PayListener() {
			@Override
			public void OnPayNotify(PayRet payRet) {

				// ret 0 means YSDK returned a pay state; otherwise flag carries the error, with
				// 4001 handled as a cancel, 4002 as bad parameters, and every other flag as a
				// general failure.
				if (payRet.ret == 0) {
					switch (payRet.payState) {
						case PayRet.PAYSTATE_PAYSUCC: {
							Log.e("payState", "用户支付成功，支付金额" + payRet.realSaveNum
									+ ";使用渠道：" + payRet.payChannel
									+ ";发货状态：" + payRet.provideState
									+ ";业务类型：" + payRet.extendInfo
									+ ";建议查询余额：" + payRet.toString());
							// Reports success to the game at once from the YSDK result, then
							// starts delivery polling; a later successful delivery response calls
							// paySuccess again.
							if (gameListener != null) {
								gameListener.paySuccess(PayInfo.payRetToPayInfo(payRet));
							}
							if (loopTimer != null) {
								loopTimer.cancel();
								loopTimer = null;
							}
							loopTimer = new LoopTimer(httpParams);
							loopTimer.start();
							break;
						}
						case PayRet.PAYSTATE_PAYCANCEL: {
							YsdkUtils.showToast(context, "用户取消支付");
							if (gameListener != null) {
								gameListener.payFail("用户取消支付");
							}
							Log.e("payState", "用户取消支付：" + payRet.toString());
							break;
						}
						case PayRet.PAYSTATE_PAYERROR: {
							YsdkUtils.showToast(context, "支付异常");
							if (gameListener != null) {
								gameListener.payFail("支付异常，请稍后重试");
							}
							Log.e("payState", "支付异常" + payRet.toString());
							break;
						}
						// An unknown result goes to the game as a failure, and no delivery polling
						// starts.
						case PayRet.PAYSTATE_PAYUNKOWN: {

							YsdkUtils.showToast(context, "用户支付结果未知，建议查询余额");
							if (gameListener != null) {
								gameListener.payFail("用户支付结果未知，请联系客服");
							}
							Log.e("payState", "用户支付结果未知，建议查询余额：" + payRet.toString());
							break;
						}
						default:
							break;
					}
				} else {
					switch (payRet.flag) {
						case 4001:
							YsdkUtils.showToast(context, "用户取消支付");
							if (gameListener != null) {
								gameListener.payFail("用户取消支付");
							}
							Log.e("payState", "用户取消支付：" + payRet.toString());
							break;
						case 4002:
							YsdkUtils.showToast(context, "支付失败，参数错误");
							if (gameListener != null) {
								gameListener.payFail("支付失败，参数错误");
							}
							Log.e("payState", "支付失败，参数错误" + payRet.toString());
							break;
						default:
							YsdkUtils.showToast(context, "支付异常");
							if (gameListener != null) {
								gameListener.payFail("支付异常，请稍后重试");
							}
							Log.e("payState", "支付异常" + payRet.toString());
							break;
					}
				}

			}
		});
	}

	private void notifyServerDeliverProduct(HttpParams httpParams) {
		// Reads the token through the engine's application context, so no activity is needed here.
		String authorization = SPUtils.getString(DordaDexEngine.getEngineInstance().getMyapplication(), "Authorization");
		PostRequest<SimpleResponse> payRequest = OkGo.<SimpleResponse>post(YsdkConstants.PAY_URL)
				.headers("Authorization", authorization).params(httpParams)
				.retryCount(10);
		payRequest.execute(new JsonCallback<SimpleResponse>() {
			@Override
			public void onSuccess(Response<SimpleResponse> response) {
				// Only SUCCESS_CODE sets isPaySucc, which makes the next LoopTimer tick cancel the
				// timer; errors are ignored, and the next tick tries again.
				if (response.body().code == HttpConstants.SUCCESS_CODE) {
					isPaySucc = true;
					if (null != gameListener) {
						PayInfo payInfo = new PayInfo();
						payInfo.payState = 1;
						payInfo.extendInfo = "success";
						gameListener.paySuccess(payInfo);
					}
				}
			}

			@Override
			public void onError(String message, int code) {
			}
		});
	}

	/**
	 * Cancels and drops any delivery polling timer; does nothing when none exists.
	 */
	public void stopLoopTimer() {
		if (loopTimer != null) {
			loopTimer.cancel();
			loopTimer = null;
		}
	}

	// Asks the server to deliver the product every 15 seconds for 2 minutes until it succeeds
	private class LoopTimer extends CountDownTimer {

		private HttpParams httpParams;

		public LoopTimer(HttpParams httpParams) {
			// 120000 ms in total with a 15000 ms interval, so onTick runs at about 0, 15, … 105 s,
			// giving roughly eight delivery attempts.
			super(60*2*1000, 1000*15);
			this.httpParams = httpParams;
			isPaySucc = false;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The flag is checked before each attempt, so a success that arrives between ticks is
			// seen on the next tick.
			if (isPaySucc)
				this.cancel();
			else
				notifyServerDeliverProduct(httpParams);
		}

		@Override
		public void onFinish() {
		
		}
	}

	private void startReportPurchaseEvent() {
		purchaseEventTimer.start();
	}

	private void stopReportPurchaseEvent() {
		purchaseEventTimer.cancel();
	}

	// Polls the order status every 15 seconds for 10 minutes to report the purchase to the channel
	private class ReportPurchaseEventTimer extends CountDownTimer {

		public ReportPurchaseEventTimer() {
			// Ten minutes at 15-second intervals, about 40 report queries per order.
			super(10*60*1000, 15*1000);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Ticks are skipped until both an order number and a channel string exist.
			if (orderNo == null || ChannelHelper.getInstance().channelStr == null)
                return;
			queryOrderStatus(orderNo, ChannelHelper.getInstance().channelStr);
		}

		@Override
		public void onFinish() {
		}
	}

	private void queryOrderStatus(String orderNo, String channelId) {
		if (orderNo == null) {
			return;
		}
		PostRequest<LzyResponse<ReportPurchaseBean>> reportRequest = OkGo.<LzyResponse<ReportPurchaseBean>>post("https://api.example/v1/order/sdk/report")
				.params("order_num", orderNo)
				.params("channel", channelId);
		reportRequest.execute(new JsonCallback<LzyResponse<ReportPurchaseBean>>() {
			@Override
			public void onSuccess(Response<LzyResponse<ReportPurchaseBean>> response) {
				// The amount is scaled by 100 and truncated to an int, e.g. 6.0 becomes "600".
				// Only a positive amount is forwarded, and forwarding also stops the timer, so
				// each order is reported once; zero leaves polling running.
				float money = response.body().data.getMoney();
				float purchaseAmount = money * 100;
				if (purchaseAmount > 0) {
					ChannelHelper.getInstance().onPayEvent(String.valueOf((int) purchaseAmount));
					stopReportPurchaseEvent();
				}
			}
		});
	}
}
