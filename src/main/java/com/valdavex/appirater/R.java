package com.valdavex.appirater;

public final class R {
	
	public static final class id{
		public static final int appirater_rate_later_button = 0x7f0d003f;
		public static final int appirater_rate_button = 0x7f0d003e;
		public static final int appirater_cancel_button = 0x7f0d0040;
		public static final int appirater_message_area = 0x7f0d003d;
	}
	
	public static final class layout{
		public static final int appirater = 0x7f040001;
	}
	
	public static final class string{
		public static final int APPIRATER_MESSAGE_TITLE = 0x7f070023;
		public static final int APPIRATER_CANCEL_BUTTON = 0x7f070021;
		public static final int APPIRATER_RATE_BUTTON = 0x7f070024;
		public static final int APPIRATER_RATE_LATER = 0x7f070025;
		public static final int APPIRATER_MESSAGE = 0x7f070022;
		public static final int app_name = 0x7f07004a;
	}

}
