package io.pelradex.sdk.initialization;

import io.pelradex.sdk.PelradexEnvironment;
import io.pelradex.sdk.ads.MoreAppsCallbacks;
import io.pelradex.sdk.assetbundles.AssetBundlesCallbacks;
import io.pelradex.sdk.config.ConfigDataCallbacks;
import io.pelradex.sdk.dailybonus.DailyBonusCallbacks;
import io.pelradex.sdk.gamedata.PelradexGameDataCallbacks;
import io.pelradex.sdk.gamedata.packages.PackagesCallbacks;
import io.pelradex.sdk.gamedata.promotions.PromotionsCallbacks;
import io.pelradex.sdk.google.dynamiclinks.DeepLinkCallbacks;
import io.pelradex.sdk.localization.LocalizationCallbacks;
import io.pelradex.sdk.mission.MissionConfigurationCallbacks;
import io.pelradex.sdk.reward.RewardCallbacks;
import io.pelradex.sdk.social.SocialCallbacks;
import io.pelradex.sdk.splashscreen.SplashScreenCallbacks;
import io.pelradex.sdk.tier.TieredEventsCallbacks;
import io.pelradex.sdk.userdata.UserDataCallbacks;
import io.pelradex.sdk.utils.IAP.IAPCallbacks;
import io.pelradex.sdk.utils.agegate.AgeGateCallbacks;
import io.pelradex.sdk.utils.images.ImageLoadCallbacks;
import io.pelradex.sdk.utils.permissions.PermissionCallbacks;
import io.pelradex.sdk.utils.privacy.PrivacyPolicyCallbacks;
import io.pelradex.sdk.utils.server.ServerDataCallbacks;

import java.util.HashMap;

/**
 * Options of PelradexSDK.init(Activity, InitializationOptions) for a Java game: fill the public
 * fields. A null callback keeps the SDK's default, which sends to Unity.
 */
public class InitializationOptions {

    /**
     * Read through getAgeGateOptions; it is null unless the game sets it.
     */
    public static class AgeGateOptions {
        public boolean shouldBlock;
        public int requiredAge;
    }

    /**
     * pluginName and pluginVersion stay null unless the game sets them.
     */
    public String pluginName;
    public String pluginVersion;
    /**
     * Defaults to the production backend and the "GooglePlay" store unless the game sets other
     * values.
     */
    public PelradexEnvironment environment = PelradexEnvironment.PRODUCTION;
    public String store = "GooglePlay";
    /**
     * False by default, like every boolean option here.
     */
    public boolean coppaEnabled;
    /**
     * Starts empty rather than null; entries are added to this map.
     */
    public HashMap<String, String> externalIds = new HashMap<>();

    public boolean withAgeGate;
    /**
     * Stays null unless the game assigns it, even when withAgeGate is true.
     */
    public AgeGateOptions ageGateOptions;
    public boolean withAutoProcessAgeGate;
    public boolean withPrivacyPolicy;
    public boolean withAutoProcessPrivacyPolicy;

    public InitializationDataCallbacks initializationDataCallbacks;
    public MoreAppsCallbacks moreAppsCallbacks;
    public PelradexGameDataCallbacks pelradexGameDataCallbacks;
    public UserDataCallbacks userDataCallbacks;
    public MissionConfigurationCallbacks missionConfigurationCallbacks;
    public RewardCallbacks rewardCallbacks;
    public ConfigDataCallbacks configDataCallbacks;
    public SplashScreenCallbacks splashScreenCallbacks;
    public DailyBonusCallbacks dailyBonusCallbacks;
    public ImageLoadCallbacks imageLoadCallbacks;
    public IAPCallbacks iapCallbacks;
    public ServerDataCallbacks serverDataCallbacks;
    public PermissionCallbacks permissionCallbacks;
    public SocialCallbacks socialCallbacks;
    public AgeGateCallbacks ageGateCallbacks;
    public PrivacyPolicyCallbacks privacyPolicyCallbacks;
    public PackagesCallbacks packagesCallbacks;
    public PromotionsCallbacks promotionsCallbacks;
    public TieredEventsCallbacks tieredEventsCallbacks;
    public AssetBundlesCallbacks assetBundlesCallbacks;
    public DeepLinkCallbacks deepLinkCallbacks;
    public LocalizationCallbacks localizationCallbacks;

    /**
     * Plain getters that the SDK reads at init; the fields are public so a game can fill them
     * directly.
     */
    public String getPluginName() { return pluginName; }
    public String getPluginVersion() { return pluginVersion; }
    public PelradexEnvironment getEnvironment() { return environment; }
    public String getStore() { return store; }
    public boolean isCoppaEnabled() { return coppaEnabled; }
    /**
     * Returns the field itself, so changes made through it change these options.
     */
    public HashMap<String, String> getExternalIds() { return externalIds; }

    public boolean isWithAgeGate() { return withAgeGate; }
    public AgeGateOptions getAgeGateOptions() { return ageGateOptions; }
    public boolean isWithAutoProcessAgeGate() { return withAutoProcessAgeGate; }
    public boolean isWithPrivacyPolicy() { return withPrivacyPolicy; }
    public boolean isWithAutoProcessPrivacyPolicy() { return withAutoProcessPrivacyPolicy; }

    /**
     * Each getter returns null when the game set no callback, and the SDK then keeps its default,
     * which sends to Unity.
     */
    public InitializationDataCallbacks getInitializationDataCallbacks() { return initializationDataCallbacks; }
    public MoreAppsCallbacks getMoreAppsCallbacks() { return moreAppsCallbacks; }
    public PelradexGameDataCallbacks getPelradexGameDataCallbacks() { return pelradexGameDataCallbacks; }
    public UserDataCallbacks getUserDataCallbacks() { return userDataCallbacks; }
    public MissionConfigurationCallbacks getMissionConfigurationCallbacks() { return missionConfigurationCallbacks; }
    public RewardCallbacks getRewardCallbacks() { return rewardCallbacks; }
    public ConfigDataCallbacks getConfigDataCallbacks() { return configDataCallbacks; }
    public SplashScreenCallbacks getSplashScreenCallbacks() { return splashScreenCallbacks; }
    public DailyBonusCallbacks getDailyBonusCallbacks() { return dailyBonusCallbacks; }
    public ImageLoadCallbacks getImageLoadCallbacks() { return imageLoadCallbacks; }
    public IAPCallbacks getIapCallbacks() { return iapCallbacks; }
    public ServerDataCallbacks getServerDataCallbacks() { return serverDataCallbacks; }
    public PermissionCallbacks getPermissionCallbacks() { return permissionCallbacks; }
    public SocialCallbacks getSocialCallbacks() { return socialCallbacks; }
    public AgeGateCallbacks getAgeGateCallbacks() { return ageGateCallbacks; }
    public PrivacyPolicyCallbacks getPrivacyPolicyCallbacks() { return privacyPolicyCallbacks; }
    public PackagesCallbacks getPackagesCallbacks() { return packagesCallbacks; }
    public PromotionsCallbacks getPromotionsCallbacks() { return promotionsCallbacks; }
    public TieredEventsCallbacks getTieredEventsCallbacks() { return tieredEventsCallbacks; }
    public AssetBundlesCallbacks getAssetBundlesCallbacks() { return assetBundlesCallbacks; }
    public DeepLinkCallbacks getDeepLinkCallbacks() { return deepLinkCallbacks; }
    public LocalizationCallbacks getLocalizationCallbacks() { return localizationCallbacks; }
}
