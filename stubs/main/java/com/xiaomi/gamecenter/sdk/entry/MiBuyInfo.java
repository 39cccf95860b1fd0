// Stand-in for the Xiaomi game SDK's purchase description (the SDK is not rebuilt here).
package com.xiaomi.gamecenter.sdk.entry;

public class MiBuyInfo {

	public String cpOrderId;

	public String cpUserInfo;

	public String purchaseName;

	public String productCode;

	public int count;

	public void setCpOrderId(String cpOrderId)
	{
		this.cpOrderId = cpOrderId;
	}

	public void setCpUserInfo(String cpUserInfo)
	{
		this.cpUserInfo = cpUserInfo;
	}

	public void setPurchaseName(String purchaseName)
	{
		this.purchaseName = purchaseName;
	}

	public void setProductCode(String productCode)
	{
		this.productCode = productCode;
	}

	public void setCount(int count)
	{
		this.count = count;
	}
}
