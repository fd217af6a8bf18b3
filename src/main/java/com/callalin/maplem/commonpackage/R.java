package com.callalin.maplem.commonpackage;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static int mapleicon_status = 0x7f07020e;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int app_icon = 0x7f0d0000;
        public static int ic_launcher_background = 0x7f0d0002;
        public static int ic_launcher_foreground = 0x7f0d0003;
    }

    public static final class raw {
        private raw() {
        }

        public static int custom_sound_1 = 0x7f0f0002;
        public static int custom_sound_2 = 0x7f0f0003;
    }

    public static final class string {
        private string() {
        }

        public static int achievement_gc_conqueror = 0x7f100020;
        public static int achievement_gc_elitedungeon_master = 0x7f100021;
        public static int achievement_gc_epic_collector = 0x7f100022;
        public static int achievement_gc_goldleaf_wealth = 0x7f100023;
        public static int achievement_gc_item_breaker = 0x7f100024;
        public static int achievement_gc_item_setup = 0x7f100025;
        public static int achievement_gc_item_value = 0x7f100026;
        public static int achievement_gc_meso_wealth = 0x7f100027;
        public static int achievement_gc_minidungeon_master = 0x7f100028;
        public static int achievement_gc_normal_collector = 0x7f100029;
        public static int achievement_gc_pet_admin = 0x7f10002a;
        public static int achievement_gc_pet_collector = 0x7f10002b;
        public static int achievement_gc_pet_friend = 0x7f10002c;
        public static int achievement_gc_pet_trainer = 0x7f10002d;
        public static int achievement_gc_petitem_collector = 0x7f10002e;
        public static int achievement_gc_rare_collector = 0x7f10002f;
        public static int achievement_gc_revival = 0x7f100030;
        public static int achievement_gc_ridingpet_lover = 0x7f100031;
        public static int achievement_gc_taxi_lover = 0x7f100032;
        public static int achievement_gc_unique_collector = 0x7f100033;
        public static int default_web_client_id = 0x7f100078;
        public static int facebook_client_token = 0x7f100081;
        public static int firebase_database_url = 0x7f100086;
        public static int game_view_content_description = 0x7f100087;
        public static int gcm_defaultSenderId = 0x7f100088;
        public static int google_api_key = 0x7f100089;
        public static int google_app_id = 0x7f10008a;
        public static int google_oauth_client_id = 0x7f10008c;
        public static int google_storage_bucket = 0x7f10008d;
        public static int maplem_facebook_app_id = 0x7f1000a1;
        public static int maplem_goolgame_app_id = 0x7f1000a2;
        public static int package_name = 0x7f1002c7;
    }

    public static final class xml {
        private xml() {
        }

        public static int provider_paths = 0x7f130002;
    }
}
