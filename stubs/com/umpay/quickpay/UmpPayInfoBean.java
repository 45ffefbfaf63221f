// Stand-in for the UMPay SDK's pay info bean (billing service, not rebuilt).
package com.umpay.quickpay;

public class UmpPayInfoBean {
}
