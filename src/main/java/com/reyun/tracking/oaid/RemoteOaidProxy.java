/*
 * Wraps a service binder and makes raw binder transactions with a caller-given interface
 * descriptor and transaction code, without a generated AIDL proxy. getId sends only the interface
 * token, while invokeRemote adds three strings. Both read back one string and return null on any
 * failure.
 */
package com.reyun.tracking.oaid;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.util.Log;

public class RemoteOaidProxy implements IInterface {

    private IBinder remote;
    private String descriptor = "";
    private int transactionCode;

    public RemoteOaidProxy(IBinder binder, String descriptor, int code) {
        this.remote = binder;
        this.descriptor = descriptor;
        this.transactionCode = code;
    }

    /**
     * 通过 Binder 从服务端获取 OAID
     */
    public String getId() {
        Parcel dataParcel = Parcel.obtain();
        Parcel replyParcel = Parcel.obtain();
        String id = null;
        try {
            // A null descriptor or a negative code skips the transaction, so getId returns null
            // without contacting the service.
            if (this.descriptor != null && this.transactionCode >= 0) {
                // 在里面写入接口描述符 token 串
                dataParcel.writeInterfaceToken(this.descriptor);
                // 远程数据交互，通过 Binder 完成
                this.remote.transact(this.transactionCode, dataParcel, replyParcel, 0);
                // 等待数据返回，并进行异常处理
                replyParcel.readException();
                // OAID 被读出来，接着返回给调用者
                id = replyParcel.readString();
            }
        } catch (Throwable e) {
            Log.d(OaidUtil.TAG, "getId error: " + e.toString());
        } finally {
            dataParcel.recycle(); //回收 Parcel，Parcel 可以被重用
            replyParcel.recycle(); //回收 Parcel
        }
        return id;

    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    // 第一个参数为调用方的包名
    public String invokeRemote(String packageName, String method, String args) {
        Parcel parcelData = Parcel.obtain();
        Parcel parcelReply = Parcel.obtain();
        // The return inside try still runs finally, so both parcels are recycled on success too.
        // Only Exception is caught here, so an Error reaches the caller.
        try {
            // 传参 -> Parcel
            parcelData.writeInterfaceToken(this.descriptor);
            parcelData.writeString(packageName);
            parcelData.writeString(method);
            parcelData.writeString(args);
            // 通过 Binder 完成数据交互
            this.remote.transact(this.transactionCode, parcelData, parcelReply, 0);
            // 抛异常
            parcelReply.readException();
            // 获取返回值
            return parcelReply.readString();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            // 收尾工作，释放内存，防止内存泄漏
            parcelData.recycle();
            parcelReply.recycle();
        }
        return null;
    }
}
