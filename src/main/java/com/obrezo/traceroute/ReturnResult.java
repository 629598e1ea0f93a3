/*
 * Pairs a success flag with text: command output on success, error text otherwise.
 */
package com.obrezo.traceroute;

public class ReturnResult {
    public boolean IsSuccess;
    public String Result;
    public ReturnResult(boolean isSuccess, String result){
        this.IsSuccess = isSuccess;
        this.Result = result;
    }
}
