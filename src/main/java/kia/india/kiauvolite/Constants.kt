/*
 * Holds process-wide shared values. Some are Handler codes: MESSAGE_* go in Message.what and
 * STATE_* in arg1, as ConnectCommunicate sends them. Many Byte constants name message, key,
 * information, source, mood, Arkamys and media-control values. A separate set of Int
 * *_MODE_RECEIVED codes uses its own numbering. At the end are resource-id and label arrays for
 * guide screens. The companion also holds one mutable ReceivedData instance that any code can read
 * or replace.
 */
package kia.india.kiauvolite

class Constants {
    companion object {
        /**
         * This is a single nullable var in the companion, so every caller shares the same
         * instance, and any code may swap it out or set it to null.
         */
        var receivedData: ReceivedData? = ReceivedData()
        const val MESSAGE_STATE_CHANGE:Int = 1
        /**
         * In MESSAGE_READ messages, arg1 is the byte count and obj is the 1024-byte buffer.
         */
        const val MESSAGE_READ:Int = 2
        const val MESSAGE_WRITE = 3
        const val MESSAGE_DEVICE_NAME = 4
        const val MESSAGE_TOAST = 5
        /**
         * Bundle key for the device name attached to the connecting and connected state messages.
         */
        const val DEVICE_NAME = "device_name"
        /**
         * ConnectCommunicate sends LOST, CONNECTING, CONNECTED and FAIL in arg1. It never sends
         * STATE_LISTEN.
         */
        const val STATE_CONNECTION_LOST=0
        const val STATE_LISTEN=1
        const val STATE_CONNECTING=2
        const val STATE_CONNECTED=3
        const val STATE_CONNECTION_FAIL=4
        //Different bytes for corresponding message type
        const val TYPE:Byte=0x00
        const val START:Byte=0x7e
        const val END:Byte=0x7c
        //Message Type
        const val KEYS:Byte=0x00
        const val INFORMATION:Byte=0x00
        //Keys Bytes
        const val POWER:Byte=0x01
        const val VOLUME:Byte=0x01
        const val SOUND_POSITION:Byte=0x02
        const val SOUND_TONE:Byte=0x03
        const val SOUND_ARKAMYS:Byte=0x04
        const val SOURCE_SELECT:Byte=0x05
        const val SOUND_MOOD:Byte=0x07
        const val TUNE:Byte=0x08
        const val SCAN:Byte=0x09
        const val SERVICES:Byte=0x0a
        const val RADIO:Byte=0x0b
        //Information Bytes
        const val SYSTEM_INFO:Byte=0x01
        const val MEDIA_INFO:Byte=0x02
        const val POWER_INFO:Byte=0x05
        const val VOLUME_INFO:Byte=0x04
        const val QUIET_MODE_INFO:Byte=0x11
        const val MEDIA_AVAILABILITY_INFO:Byte=0x07
        const val LOCK_INFO:Byte=0x0b

        const val MUSIC_ON:Byte=0x11
        const val MUSIC_OFF:Byte=0x10
        const val SEEK_UP:Byte=0x02
        const val SEEK_DOWN:Byte=0x03
        const val SHUFFLE:Byte=0x06
        const val REPEAT:Byte=0x05
        const val PLAY_PAUSE:Byte=0x04
        const val MUTE:Byte=0x07

        /**
         * These codes are Int, not Byte. In Kotlin a received Byte must be converted, for example
         * with toInt(), before it can be compared with them.
         */
        const val USB_MODE_RECEIVED = 0
        const val MY_MUSIC_MODE_RECEIVED = 2
        const val USB_VIDEO_MODE_RECEIVED = 6
        const val BT_MUSIC_MODE_RECEIVED = 3
        const val BT_MUSIC2_MODE_RECEIVED = 5
        const val AUX_MODE_RECEIVED = 4
        const val IPOD_MODE_RECEIVED =1
        const val FM_FM1_MODE_RECEIVED = 8
        const val FM2_MODE_RECEIVED = 9
        const val AM_MODE_RECEIVED = 7
        const val DRM_MODE_RECEIVED = 10
        /**
         * QUIET_MODE is a Byte, unlike the Int mode codes around it.
         */
        const val QUIET_MODE:Byte=0x09
        const val VOICE_MODE_RECEIVED = 11


        const val SOUND_EXPERIENCE:Byte=0x06
        const val SOUND_INFO:Byte=0x09
        const val SMART_PURE_AIR:Byte=0x08
        const val SMART_PURE_AIR_INFO:Byte=0x0f
        const val MOOD_COLOR:Byte=0x00
        const val MOOD_GLOW:Byte=0x01
        const val SOURCE_INDEPENDENT:Byte=0x00
        /**
         * The source bytes use a different numbering from the *_MODE_RECEIVED codes. USB is 0x02
         * here, while USB_MODE_RECEIVED is 0, and 2 is MY_MUSIC_MODE_RECEIVED. A value from one
         * table therefore cannot be used as the other.
         */
        const val USB:Byte=0x02
        const val MYMUSIC:Byte=0x07
        const val USBVIDEO:Byte=0x06
        const val BT_MUSIC:Byte=0x01
        const val BTMUSIC2:Byte=0x05
        const val AUX:Byte=0x03
        const val IPOD:Byte=0x04
        const val FMFM1:Byte=0x0a
        const val FM2:Byte=0x0b
        const val AM:Byte=0x08
        const val DRM:Byte=0x09


        /**
         * COLOR_* values run from 0x00 to 0x05 and GLOW_* values from 0x00 to 0x07, so the same
         * byte names a colour or a glow depending on which group the caller means.
         */
        const val COLOR_PARTY:Byte=0x00
        const val COLOR_HEY:Byte=0x01
        const val GLOW_BLUE:Byte=0x00
        const val GLOW_PEACE:Byte=0x01
        const val COLOR_TRAVEL:Byte=0x02
        const val GLOW_DREAM:Byte=0x02
        const val COLOR_ROMANCE:Byte=0x03
        const val GLOW_AURORA:Byte=0x03
        const val COLOR_MIDNIGHT:Byte=0x04
        const val GLOW_ORANGE:Byte=0x04
        const val COLOR_CAFE:Byte=0x05
        const val GLOW_GOLD:Byte=0x05
        const val GLOW_REFRESH:Byte=0x06
        const val GLOW_SUPER:Byte=0x07



        const val ARKAMYS_OFF:Byte=0x00
        const val ARKAMYS_NATURAL:Byte=0x01
        const val ARKAMYS_LIVE:Byte=0x02
        const val ARKAMYS_CLUB:Byte=0x03
        const val ARKAMYS_LOUNGE:Byte=0x04
        const val PAYLOADFIRSTBYTE:Byte=0x00
        const val PAYLOADSECONDBYTE:Byte=0x05
        const val dataStartPosition:Int=0
        /**
         * CURRENT_PLAYING_SOURCE_INFO is 0x06, the same value as SOUND_EXPERIENCE and USBVIDEO.
         */
        const val CURRENT_PLAYING_SOURCE_INFO:Byte=0x06
        const val PRIORITY_INFO:Byte=0x08
        const val AVRCP_INFO:Byte=0x0a
        const val TRANSMISSION_PAUSE_INFO:Byte=0x0c
        const val ERROR_INFO:Byte=0x0d
        const val MOOD_LAMP_INFO:Byte=0x0e
        const val RADIO_INFO:Byte=0x03
        //Services Bytes
        const val AV:Byte=0x0d
        const val MEDIA:Byte=0x0c
        /**
         * mResources and mTextResources both have 4 entries listed in the same order. Adding,
         * removing or reordering a page in one array means doing the same in the other.
         */
        var mResources=intArrayOf(R.mipmap.guide_one,
                R.mipmap.guide_two,
                R.mipmap.guide_three,
                R.mipmap.guide_four)
        var mTextResources = intArrayOf(R.string.cg_text1,
                R.string.cg_text2,
                R.string.cg_text3,
                R.string.cg_text4)

        /**
         * These 10 labels line up by index with the 10 drawables below. For example, index 1 pairs
         * "Play" with ic_play. Keep the two lists the same length and order.
         */
        var controlGuideTextString=arrayListOf("Connection Establishment","Play","Pause","Mute","Power On/ Off","Volume Control","Seek/ Track/ Preset Down","Seek/ Track/ Preset Up","Shuffle","Repeat")
        var controlGuideDrawableIds=intArrayOf(
                R.mipmap.bluetooth_enabled,
                R.mipmap.ic_play,
                R.mipmap.ic_pause,
                R.mipmap.ic_mute,
                R.mipmap.ic_poweroff,
                R.mipmap.sound_knob,
                R.mipmap.ic_prev,
                R.mipmap.ic_next,
                R.mipmap.shuffle_all,
                R.mipmap.repeat_all)
    }
}
