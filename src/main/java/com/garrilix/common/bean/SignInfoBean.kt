package com.garrilix.common.bean

import com.garrilix.common.bean.xyjb.NewerSevenSignInBean

/** The answer of "sign/data": the user's seven-day sign-in. */
class SignInfoBean(val sign_data: NewerSevenSignInBean? = null)
