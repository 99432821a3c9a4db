package app.model

/** Article meta tags and keywords have the same shape and parcel layout as the slide show's. */
typealias MetaTagItem = SlideShowResponse2.SlideShowData.MetaTag
typealias MetaKeywordsItem = SlideShowResponse2.SlideShowData.MetaKeyword

/** The home and search ads carry the same keys as the article-list ads. */
typealias HomeItem = AdArticleListItem
typealias SearchListItem = AdArticleListItem
