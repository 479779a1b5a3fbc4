package ru.dallavio.lib;

public final class R {

    public static final class drawable {
        public static final int bluetooth;
        public static final int bluetooth_paired;
        public static final int card = 2130837608;
        public static final int logo_white = 2130837651;
        public static final int printer;

        static {
            bluetooth = 2130837597;
            bluetooth_paired = 2130837598;
            printer = 2130837661;
        }
    }

    public static final class id {
        public static final int address;
        public static final int btnTest = 2131624192;
        public static final int devices_list;
        public static final int disconnectedBox = 2131624181;
        public static final int icon;
        public static final int name;
        public static final int progressBar;
        public static final int scan;
        public static final int scanLayout;
        public static final int titleView;
        public static final int title_disabled;

        static {
            address = 2131624122;
            devices_list = 2131624118;
            icon = 2131623985;
            name = 2131624121;
            progressBar = 2131624093;
            scan = 2131624120;
            scanLayout = 2131624119;
            titleView = 2131624116;
            title_disabled = 2131624117;
        }
    }

    public static final class layout {
        public static final int device_list;
        public static final int device_list_box = 2130903100;
        public static final int device_node;
        public static final int printer = 2130903154;

        static {
            device_list = 2130903099;
            device_node = 2130903101;
        }
    }

    public static final class string {
        public static final int amount_title;
        public static final int apr = 2131165347;
        public static final int apr_ = 2131165348;
        public static final int atol = 2131165349;
        public static final int aug = 2131165352;
        public static final int aug_ = 2131165353;
        public static final int auth_code;
        public static final int back = 2131165356;
        public static final int cancel_activation = 2131165367;
        public static final int cancel_operation = 2131165368;
        public static final int canceling_last_receipt = 2131165371;
        public static final int canceling_receipt = 2131165372;
        public static final int cannot_make_refund = 2131165376;
        public static final int card_ = 2131166130;
        public static final int card_blocked = 2131165385;
        public static final int card_of_foreign_banks_not_accepted = 2131165389;
        public static final int card_title;
        public static final int cash;
        public static final int cash_got;
        public static final int cash_payment_not_available = 2131165393;
        public static final int casher;
        public static final int cashier = 2131166135;
        public static final int change;
        public static final int change_ = 2131166136;
        public static final int company_title;
        public static final int connect_ecr_short = 2131165431;
        public static final int connect_printer_short = 2131165434;
        public static final int connect_reader_short = 2131165436;
        public static final int connection_timeout = 2131165442;
        public static final int copy = 2131166139;
        public static final int country_of_banks_undefined = 2131165445;
        public static final int date_time;
        public static final int date_time_;
        public static final int dec = 2131165449;
        public static final int dec_ = 2131165450;
        public static final int delay_signature_is_disabled = 2131165458;
        public static final int desc;
        public static final int device_busy_or_disabled = 2131165467;
        public static final int device_connected = 2131165468;
        public static final int device_setup = 2131165470;
        public static final int doc = 2131166152;
        public static final int dont_use_card = 2131165476;
        public static final int emv_aid;
        public static final int emv_app;
        public static final int enter_amount = 2131165492;
        public static final int enter_desc = 2131165495;
        public static final int enter_email = 2131165496;
        public static final int enter_package_name = 2131165500;
        public static final int enter_phone_number = 2131165502;
        public static final int error = 2131165509;
        public static final int error_config_reader = 2131165510;
        public static final int error_not_enough_parameters = 2131165511;
        public static final int error_printed = 2131165512;
        public static final int error_reader_testing = 2131165513;
        public static final int exceeded_limit_frequency_of_successful_payments = 2131165517;
        public static final int exceeded_limit_of_sum_payment = 2131165518;
        public static final int feb = 2131165521;
        public static final int feb_ = 2131165522;
        public static final int fee;
        public static final int fp;
        public static final int fp_setup = 2131165528;
        public static final int get_data_doc = 2131165533;
        public static final int got = 2131166162;
        public static final int hang_up_connection = 2131165535;
        public static final int inn_;
        public static final int inn_title;
        public static final int jan = 2131165554;
        public static final int jan_ = 2131165555;
        public static final int jul = 2131165556;
        public static final int jul_ = 2131165557;
        public static final int jun = 2131165558;
        public static final int jun_ = 2131165559;
        public static final int k = 2131166169;
        public static final int mar = 2131165572;
        public static final int mar_ = 2131165573;
        public static final int may = 2131165575;
        public static final int may_ = 2131165576;
        public static final int merchant_payment_locked = 2131165579;
        public static final int mid;
        public static final int msg_bluetooth_not_supported = 2131165582;
        public static final int msg_cannot_start_pairing = 2131165583;
        public static final int msg_connected = 2131165584;
        public static final int msg_connecting = 2131165585;
        public static final int msg_failed_to_connect_to_pinpad = 2131165586;
        public static final int msg_low_battery;
        public static final int msg_no_paper;
        public static final int msg_overheated;
        public static final int msg_paper_ready;
        public static final int msg_please_wait;
        public static final int msg_read_encrypted_card;
        public static final int need_activation = 2131165594;
        public static final int need_reactivation = 2131165597;
        public static final int network_is_available = 2131165600;
        public static final int network_is_not_available = 2131165601;
        public static final int no_name = 2131165605;
        public static final int not_enough_money = 2131165606;
        public static final int nov = 2131165610;
        public static final int nov_ = 2131165611;
        public static final int nun = 2131165615;
        public static final int oct = 2131165616;
        public static final int oct_ = 2131165617;
        public static final int ofd = 2131165618;
        public static final int open_session = 2131165624;
        public static final int operation_number;
        public static final int operation_refund = 2131165627;
        public static final int operation_refund_ = 2131165628;
        public static final int organization_title;
        public static final int outlet;
        public static final int pairing_atol = 2131165634;
        public static final int pairing_dpp250 = 2131165635;
        public static final int pairing_shtih = 2131165636;
        public static final int pairing_unknown = 2131165637;
        public static final int pairing_wisepad = 2131165638;
        public static final int pay_card = 2131166179;
        public static final int pay_cash = 2131166180;
        public static final int payment = 2131165644;
        public static final int payment_canceled = 2131165647;
        public static final int payment_canceled_still_5_minutes = 2131165649;
        public static final int payment_cannot_processing = 2131165650;
        public static final int payment_cannot_processing2 = 2131165651;
        public static final int payment_dp;
        public static final int payment_limited = 2131165658;
        public static final int payment_month_limited = 2131165659;
        public static final int payment_not_confirmed = 2131165660;
        public static final int payment_repeated_see_in_history = 2131165665;
        public static final int pd = 2131166182;
        public static final int phone;
        public static final int phone_;
        public static final int pin_verified = 2131165678;
        public static final int pin_wrong = 2131165679;
        public static final int plug_card_by_chip = 2131165684;
        public static final int printer_setup = 2131165701;
        public static final int printing = 2131165702;
        public static final int printing_receipt = 2131165703;
        public static final int printing_report = 2131165704;
        public static final int progress_failed_to_connect_to_device_try_again = 2131165705;
        public static final int progress_pairing = 2131165706;
        public static final int progress_please_wait = 2131165707;
        public static final int ptk = 2131166200;
        public static final int r;
        public static final int reader_blocked = 2131165723;
        public static final int reader_not_identify = 2131165730;
        public static final int reader_not_init = 2131165731;
        public static final int reader_setup = 2131165736;
        public static final int reading_configuration = 2131165742;
        public static final int receipt_printed = 2131165752;
        public static final int receipt_refund = 2131166201;
        public static final int receipt_title = 2131166202;
        public static final int refund = 2131165755;
        public static final int refund_dp;
        public static final int report_printed = 2131165784;
        public static final int rnn;
        public static final int select_vat = 2131165816;
        public static final int sep = 2131165821;
        public static final int sep_ = 2131165822;
        public static final int server_error = 2131165823;
        public static final int server_parser_error = 2131165825;
        public static final int session_closed;
        public static final int session_closed_up = 2131166214;
        public static final int setting_up_connection = 2131165829;
        public static final int setting_up_print_mode = 2131165830;
        public static final int shtrih = 2131165837;
        public static final int sign_timeout_payment_canceled = 2131165844;
        public static final int signature;
        public static final int site = 2131165850;
        public static final int success = 2131165858;
        public static final int success_activation = 2131165859;
        public static final int success_config_reader = 2131165860;
        public static final int success_print = 2131165861;
        public static final int success_put_to_queue = 2131165862;
        public static final int system_service_error = 2131165867;
        public static final int terminal;
        public static final int terminal_receipt;
        public static final int thanks;
        public static final int title_address = 2131165875;
        public static final int title_bluetooth_disabled = 2131165876;
        public static final int title_connect = 2131165877;
        public static final int title_please_wait;
        public static final int title_scan = 2131165879;
        public static final int title_scanning;
        public static final int title_select_device;
        public static final int title_unknown_device = 2131165882;
        public static final int title_warning = 2131165883;
        public static final int total;
        public static final int total_ = 2131166220;
        public static final int transaction_aborted_by_card = 2131165885;
        public static final int try_payment_again = 2131165886;
        public static final int turn_off_bluetooth = 2131165889;
        public static final int turn_on_bluetooth = 2131165890;
        public static final int unknown_error = 2131165893;
        public static final int vat;
        public static final int waiting_timeout = 2131165905;
        public static final int wrong_payment_status = 2131165909;

        static {
            amount_title = 2131166121;
            auth_code = 2131166128;
            card_title = 2131166132;
            cash = 2131165391;
            cash_got = 2131166133;
            casher = 2131166134;
            change = 2131165398;
            company_title = 2131166137;
            date_time = 2131165448;
            date_time_ = 2131166144;
            desc = 2131166147;
            emv_aid = 2131166153;
            emv_app = 2131166154;
            fee = 2131166155;
            fp = 2131166156;
            inn_ = 2131166166;
            inn_title = 2131166167;
            mid = 2131166170;
            msg_low_battery = 2131165587;
            msg_no_paper = 2131165588;
            msg_overheated = 2131165589;
            msg_paper_ready = 2131165590;
            msg_please_wait = 2131165591;
            msg_read_encrypted_card = 2131165592;
            operation_number = 2131166176;
            organization_title = 2131166177;
            outlet = 2131166178;
            payment_dp = 2131166181;
            phone = 2131166183;
            phone_ = 2131166184;
            r = 2131165718;
            refund_dp = 2131166204;
            rnn = 2131166209;
            session_closed = 2131165826;
            signature = 2131166216;
            terminal = 2131166217;
            terminal_receipt = 2131165870;
            thanks = 2131166218;
            title_please_wait = 2131165878;
            title_scanning = 2131165880;
            title_select_device = 2131165881;
            total = 2131166219;
            vat = 2131166230;
        }
    }

    public static final class style {
        public static final int AppBaseTheme = 2131427330;
        public static final int BgItemListSelector = 2131427458;
        public static final int BgListItem = 2131427459;
        public static final int BottomPanel = 2131427461;
        public static final int PositiveButton = 2131427492;
        public static final int Progress = 2131427493;
        public static final int TextBlack = 2131427544;
        public static final int TextBlackSmall = 2131427548;
        public static final int WhiteList = 2131427581;
    }

}
