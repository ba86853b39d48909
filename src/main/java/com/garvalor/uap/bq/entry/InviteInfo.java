/*
 * Plain holder for one invitation record: user id, registration state, mail address, and send and
 * registration times, all kept as strings with no parsing or checks.
 */
package com.garvalor.uap.bq.entry;

public class InviteInfo {
	private  String uerid;
	/**
	 * Kept as text rather than a boolean, so whatever format the source uses passes through
	 * unchanged.
	 */
	private String isRegister;
	private String mail;
	private String sendTime;

	private String registerTime;
	
	

	public String getUerid() {
		return uerid;
	}

	public void setUerid(String uerid) {
		this.uerid = uerid;
	}

	public String getIsRegister() {
		return isRegister;
	}

	public void setIsRegister(String isRegister) {
		this.isRegister = isRegister;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}


	public String getRegisterTime() {
		return registerTime;
	}

	public void setRegisterTime(String registerTime) {
		this.registerTime = registerTime;
	}

	

}
