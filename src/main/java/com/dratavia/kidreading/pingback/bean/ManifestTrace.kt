package com.dratavia.kidreading.pingback.bean

import com.dratavia.kidreading.basic.bean.AssetModel

/**
 * 初始化资源跟踪
 */
class ManifestTrace(var url: String? = null,var total:Int? = null,var hits: Int? = null,var downloads:ManifestDownloadTrack? = null,var fail_urls: Collection<AssetModel>? = null)
