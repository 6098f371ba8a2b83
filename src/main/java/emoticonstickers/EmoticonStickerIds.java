package emoticonstickers;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class EmoticonStickerIds {
    public static final int grin = R.drawable.imgly_sticker_emoticons_grin;
    public static final int laugh = R.drawable.imgly_sticker_emoticons_laugh;
    public static final int smile = R.drawable.imgly_sticker_emoticons_smile;
    public static final int wink = R.drawable.imgly_sticker_emoticons_wink;
    public static final int tongueOutWink = R.drawable.imgly_sticker_emoticons_tongue_out_wink;
    public static final int angel = R.drawable.imgly_sticker_emoticons_angel;
    public static final int kisses = R.drawable.imgly_sticker_emoticons_kisses;
    public static final int loving = R.drawable.imgly_sticker_emoticons_loving;
    public static final int kiss = R.drawable.imgly_sticker_emoticons_kiss;
    public static final int wave = R.drawable.imgly_sticker_emoticons_wave;
    public static final int nerd = R.drawable.imgly_sticker_emoticons_nerd;
    public static final int cool = R.drawable.imgly_sticker_emoticons_cool;
    public static final int blush = R.drawable.imgly_sticker_emoticons_blush;
    public static final int duckface = R.drawable.imgly_sticker_emoticons_duckface;
    public static final int furious = R.drawable.imgly_sticker_emoticons_furious;
    public static final int angry = R.drawable.imgly_sticker_emoticons_angry;
    public static final int steamingFurious = R.drawable.imgly_sticker_emoticons_steaming_furious;
    public static final int sad = R.drawable.imgly_sticker_emoticons_sad;
    public static final int anxious = R.drawable.imgly_sticker_emoticons_anxious;
    public static final int cry = R.drawable.imgly_sticker_emoticons_cry;
    public static final int sobbing = R.drawable.imgly_sticker_emoticons_sobbing;
    public static final int loudCry = R.drawable.imgly_sticker_emoticons_loud_cry;
    public static final int wideGrin = R.drawable.imgly_sticker_emoticons_wide_grin;
    public static final int impatient = R.drawable.imgly_sticker_emoticons_impatient;
    public static final int tired = R.drawable.imgly_sticker_emoticons_tired;
    public static final int asleep = R.drawable.imgly_sticker_emoticons_asleep;
    public static final int sleepy = R.drawable.imgly_sticker_emoticons_sleepy;
    public static final int deceased = R.drawable.imgly_sticker_emoticons_deceased;
    public static final int attention = R.drawable.imgly_sticker_emoticons_attention;
    public static final int question = R.drawable.imgly_sticker_emoticons_question;
    public static final int notSpeakingToYou = R.drawable.imgly_sticker_emoticons_not_speaking_to_you;
    public static final int sick = R.drawable.imgly_sticker_emoticons_sick;
    public static final int pumpkin = R.drawable.imgly_sticker_emoticons_pumpkin;
    public static final int boxer = R.drawable.imgly_sticker_emoticons_boxer;
    public static final int idea = R.drawable.imgly_sticker_emoticons_idea;
    public static final int smoking = R.drawable.imgly_sticker_emoticons_smoking;
    public static final int beer = R.drawable.imgly_sticker_emoticons_beer;
    public static final int skateboard = R.drawable.imgly_sticker_emoticons_skateboard;
    public static final int guitar = R.drawable.imgly_sticker_emoticons_guitar;
    public static final int music = R.drawable.imgly_sticker_emoticons_music;
    public static final int sunbathing = R.drawable.imgly_sticker_emoticons_sunbathing;
    public static final int hippie = R.drawable.imgly_sticker_emoticons_hippie;
    public static final int humourous = R.drawable.imgly_sticker_emoticons_humourous;
    public static final int hitman = R.drawable.imgly_sticker_emoticons_hitman;
    public static final int harryPotter = R.drawable.imgly_sticker_emoticons_harry_potter;
    public static final int business = R.drawable.imgly_sticker_emoticons_business;
    public static final int batman = R.drawable.imgly_sticker_emoticons_batman;
    public static final int skull = R.drawable.imgly_sticker_emoticons_skull;
    public static final int ninja = R.drawable.imgly_sticker_emoticons_ninja;
    public static final int masked = R.drawable.imgly_sticker_emoticons_masked;
    public static final int alien = R.drawable.imgly_sticker_emoticons_alien;
    public static final int wrestler = R.drawable.imgly_sticker_emoticons_wrestler;
    public static final int devil = R.drawable.imgly_sticker_emoticons_devil;
    public static final int star = R.drawable.imgly_sticker_emoticons_star;
    public static final int babyChicken = R.drawable.imgly_sticker_emoticons_baby_chicken;
    public static final int rabbit = R.drawable.imgly_sticker_emoticons_rabbit;
    public static final int pig = R.drawable.imgly_sticker_emoticons_pig;
    public static final int chicken = R.drawable.imgly_sticker_emoticons_chicken;

    private EmoticonStickerIds() {
    }
}
