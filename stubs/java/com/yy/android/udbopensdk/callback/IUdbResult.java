// Stand-in for the UDB sign-in SDK (com.yy.android.udbopensdk): marker of every answer it delivers.
package com.yy.android.udbopensdk.callback;

public interface IUdbResult {
}
