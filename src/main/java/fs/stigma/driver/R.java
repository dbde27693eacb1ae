package fs.stigma.driver;

public final class R {
	private R() {
	}

	public static final class color {
		public static int black = 0x7f050021;
		public static int ic_launcher_background = 0x7f050071;
		public static int purple_200 = 0x7f050311;
		public static int purple_500 = 0x7f050312;
		public static int purple_700 = 0x7f050313;
		public static int teal_200 = 0x7f050320;
		public static int teal_700 = 0x7f050321;
		public static int white = 0x7f050326;

		private color() {
		}
	}

	public static final class drawable {
		public static int agat = 0x7f07007c;
		public static int driver_logo = 0x7f07009f;
		public static int ic_arrow = 0x7f0700a2;
		public static int ic_attention = 0x7f0700a4;
		public static int ic_avatar = 0x7f0700a5;
		public static int ic_close = 0x7f0700ae;
		public static int ic_fastening = 0x7f0700af;
		public static int ic_flashlight = 0x7f0700b0;
		public static int ic_help = 0x7f0700b1;
		public static int ic_hide_password = 0x7f0700b2;
		public static int ic_id = 0x7f0700b3;
		public static int ic_launcher_background = 0x7f0700b5;
		public static int ic_launcher_foreground = 0x7f0700b6;
		public static int ic_lock = 0x7f0700b7;
		public static int ic_login = 0x7f0700b8;
		public static int ic_logo = 0x7f0700b9;
		public static int ic_logout = 0x7f0700ba;
		public static int ic_nfc = 0x7f0700c2;
		public static int ic_route_a = 0x7f0700c3;
		public static int ic_route_b = 0x7f0700c4;
		public static int ic_route_inter = 0x7f0700c5;
		public static int ic_search = 0x7f0700c6;
		public static int ic_show_password = 0x7f0700c8;
		public static int ic_snack_error = 0x7f0700c9;
		public static int ic_snack_info = 0x7f0700ca;
		public static int ic_snack_success = 0x7f0700cb;
		public static int ic_type_container = 0x7f0700cc;
		public static int ic_type_railway = 0x7f0700cd;
		public static int ic_type_rent_car = 0x7f0700ce;
		public static int ic_type_shipment = 0x7f0700cf;
		public static int ic_type_trailer = 0x7f0700d0;
		public static int ic_type_truck = 0x7f0700d1;
		public static int ic_type_truckhead = 0x7f0700d2;
		public static int ic_unlock_btn = 0x7f0700d3;
		public static int ic_wifi_state_1 = 0x7f0700d4;
		public static int ic_wifi_state_2 = 0x7f0700d5;
		public static int ic_wifi_state_3 = 0x7f0700d6;
		public static int jt709 = 0x7f0700d8;
		public static int jt_tutorial1 = 0x7f0700d9;
		public static int jt_tutorial2 = 0x7f0700da;
		public static int logo = 0x7f0700db;
		public static int pn01 = 0x7f07012a;
		public static int sd_logo = 0x7f07012b;
		public static int stigma_driver_background = 0x7f07012c;
		public static int tutorial_rus = 0x7f070130;

		private drawable() {
		}
	}

	public static final class mipmap {
		public static int ic_launcher = 0x7f0e0000;
		public static int ic_launcher_foreground = 0x7f0e0001;
		public static int ic_launcher_round = 0x7f0e0002;

		private mipmap() {
		}
	}

	public static final class string {
		public static int app_name = 0x7f11001d;
		public static int apply = 0x7f11001f;
		public static int attention = 0x7f110020;
		public static int back = 0x7f110022;
		public static int can_not_load_data = 0x7f110030;
		public static int close = 0x7f110035;
		public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f110038;
		public static int com_google_firebase_crashlytics_version_control_info = 0x7f110039;
		public static int command_choose = 0x7f11003a;
		public static int continue_text = 0x7f11004e;
		public static int device_actions_not_available = 0x7f110051;
		public static int dont_close_app = 0x7f110052;
		public static int driver = 0x7f110053;
		public static int empty_field = 0x7f110055;
		public static int error = 0x7f110056;
		public static int gcm_defaultSenderId = 0x7f110061;
		public static int google_api_key = 0x7f110062;
		public static int google_app_id = 0x7f110063;
		public static int google_crash_reporting_api_key = 0x7f110064;
		public static int google_storage_bucket = 0x7f110065;
		public static int key = 0x7f11006b;
		public static int later = 0x7f11006c;
		public static int login = 0x7f11006d;
		public static int login_title = 0x7f11006e;
		public static int login_with_url = 0x7f11006f;
		public static int login_without_url = 0x7f110070;
		public static int next = 0x7f11010f;
		public static int not_installed = 0x7f110110;
		public static int open_epu = 0x7f110112;
		public static int project_id = 0x7f110121;
		public static int repeat = 0x7f110124;
		public static int repeat_later = 0x7f110125;
		public static int retry_later = 0x7f110126;
		public static int route = 0x7f110127;
		public static int scan_instruction_barcode = 0x7f110128;
		public static int scan_instruction_qr = 0x7f110129;
		public static int server_url = 0x7f11012f;
		public static int settings = 0x7f110130;
		public static int shipment_info = 0x7f110131;
		public static int success = 0x7f110139;
		public static int took_mobile_near_device = 0x7f11013d;
		public static int understand = 0x7f110140;
		public static int update = 0x7f110141;
		public static int update_available = 0x7f110142;
		public static int updating = 0x7f110143;
		public static int user_guide = 0x7f110144;
		public static int vehicle_number = 0x7f110145;
		public static int waiting_sending_command = 0x7f110146;
		public static int wakeup_epu = 0x7f110147;

		private string() {
		}
	}

	public static final class style {
		public static int Theme_StigmaDriver = 0x7f12027c;

		private style() {
		}
	}

	public static final class xml {
		public static int backup_rules = 0x7f140000;
		public static int data_extraction_rules = 0x7f140001;
		public static int file_paths = 0x7f140002;

		private xml() {
		}
	}
}
