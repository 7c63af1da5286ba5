// Stand-in for a rewarded video ad of the ad network (Google Mobile Ads): ads are never filled
// here, so an instance only marks that the ad slot was set up.
package ads

class RewardedAd
