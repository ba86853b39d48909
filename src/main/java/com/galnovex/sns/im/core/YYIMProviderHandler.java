/*
 * Holds the data providers through which the IM core reads users, rosters, chat groups, group
 * members and tokens, keyed by the provider interface's class name. Built-in implementations for
 * four of those interfaces are created in the constructor. An app can register its own, which is
 * stored in a separate map and sets a matching flag in the chat settings. Each getter reads that
 * flag: when set it returns the registered provider and throws if none is stored, otherwise it
 * returns the built-in one. The token provider has no built-in default, so it must be registered
 * before getTokenProvider is called.
 */
package com.galnovex.sns.im.core;

import com.galnovex.sns.im.provider.ChatGroupMemberProvider;
import com.galnovex.sns.im.provider.ChatGroupProvider;
import com.galnovex.sns.im.provider.IChatGroupMemberProvider;
import com.galnovex.sns.im.provider.IChatGroupProvider;
import com.galnovex.sns.im.provider.IRosterProvider;
import com.galnovex.sns.im.provider.ITokenProvider;
import com.galnovex.sns.im.provider.IUserProvider;
import com.galnovex.sns.im.provider.RosterProvider;
import com.galnovex.sns.im.provider.UserProvider;

import java.util.concurrent.ConcurrentHashMap;

/**
 * IM数据接口提供者管理器
 * 
 * @desc
 * 
 */
public class YYIMProviderHandler {
	/** instance:通过 static 关键词声明为单例 */
	private static YYIMProviderHandler instance = new YYIMProviderHandler();
	// 定义默认提供者集合
	private ConcurrentHashMap<String, Object> defProviders;
	// 定义自定义提供者集合
	private ConcurrentHashMap<String, Object> cusProviders;

	/**
	 * Defaults are registered eagerly when the class loads, so the four default-backed getters
	 * return an object without any registration.
	 */
	private YYIMProviderHandler() {
		defProviders = new ConcurrentHashMap<String, Object>();
		cusProviders = new ConcurrentHashMap<String, Object>();
		registerAllDefProvider();
	}

	public static synchronized YYIMProviderHandler getInstance() {
		return instance;
	}

	/**
	 * 初始化默认提供者
	 */
	private void registerAllDefProvider() {
		// Keys are the interface names, the same keys the register and get methods use.
		defProviders.put(IChatGroupMemberProvider.class.getName(),
				new ChatGroupMemberProvider());
		defProviders.put(IChatGroupProvider.class.getName(),
				new ChatGroupProvider());
		defProviders.put(IRosterProvider.class.getName(), new RosterProvider());
		defProviders.put(IUserProvider.class.getName(), new UserProvider());
	}

	/**
	 * 注册具体提供者
	 * 
	 * @param markName 标记提供者
	 * @param provider 提供者接口实现类
	 */
	private void registerProvider(String markName, Object provider) {
		// ConcurrentHashMap rejects null, so registering a null provider throws before the
		// settings flag is set; registering again for the same interface replaces the earlier
		// provider.
		cusProviders.put(markName, provider);
	}

	/**
	 * 自定义 群组成员提供者接口
	 * 
	 * @param chatgroupmemberprovider 群组成员提供者接口实现类
	 */
	public void registerChatGroupMemberProvider(
			IChatGroupMemberProvider chatgroupmemberprovider) {
		registerProvider(IChatGroupMemberProvider.class.getName(), chatgroupmemberprovider);
		// The flag, not the map, decides which provider the getter returns, and it is kept in the
		// chat settings rather than in this class.
		YYIMChatManager.getInstance().getYmSettings().setChatGroupMemberLoadedInCustomer(true);
	}

	/**
	 * 自定义 群组提供者接口
	 * 
	 * @param chatgroupprovider 群组提供者接口实现类
	 */
	public void registerChatGroupProvider(IChatGroupProvider chatgroupprovider) {
		registerProvider(IChatGroupProvider.class.getName(), chatgroupprovider);
		YYIMChatManager.getInstance().getYmSettings().setChatGroupLoadedInCustomer(true);
	}

	/**
	 * 自定义 花名册提供者接口
	 * 
	 * @param rosterprovider 花名册提供者接口实现类
	 */
	public void registerRosterProvider(IRosterProvider rosterprovider) {
		registerProvider(IRosterProvider.class.getName(), rosterprovider);
		YYIMChatManager.getInstance().getYmSettings().setRosterLoadedInCustomer(true);
	}

	/**
	 * 自定义 用户提供者接口
	 * 
	 * @param userProvider 用户提供者接口实现类
	 */
	public void registerUserProvider(IUserProvider userProvider) {
		registerProvider(IUserProvider.class.getName(), userProvider);
		YYIMChatManager.getInstance().getYmSettings().setUserLoadedInCustomer(true);
	}

	/**
	 * 自定义 用户token提供者接口
	 * 
	 * @param tokenprovider 用户token提供者接口实现类
	 */
	public void registerTokenProvider(ITokenProvider tokenprovider) {
		registerProvider(ITokenProvider.class.getName(), tokenprovider);
		YYIMChatManager.getInstance().getYmSettings().setTokenLoadedInCustomer(true);
	}

	/**
	 * 获取默认 或者自定义 群组成员提供者
	 * 
	 * @return
	 */
	public IChatGroupMemberProvider getChatGroupMemberProvider() {
		// Because the flag lives in the settings object, it can be true while this map holds
		// nothing for the key; that case raises a RuntimeException instead of quietly using the
		// default.
		if(YYIMChatManager.getInstance().getYmSettings().getChatGroupMemberLoadedInCustomer()) {
			IChatGroupMemberProvider provider = (IChatGroupMemberProvider) cusProviders.get(IChatGroupMemberProvider.class.getName());
			if(provider == null) {
				throw new RuntimeException("自定义 IChatGroupMemberProvider 不能为空");
			}
			return provider;
		}else{
			return  (IChatGroupMemberProvider) defProviders.get(IChatGroupMemberProvider.class.getName());
		}
	}

	/**
	 * 获取默认 或者自定义 群组提供者
	 * 
	 * @return
	 */
	public IChatGroupProvider getChatGroupProvider() {
		if(YYIMChatManager.getInstance().getYmSettings().getChatGroupLoadedInCustomer()) {
			IChatGroupProvider provider  = (IChatGroupProvider) cusProviders.get(IChatGroupProvider.class.getName());
			if(provider == null) {
				throw new RuntimeException("自定义 IChatGroupProvider 不能为空");
			}
			return provider;
		} else{
			return (IChatGroupProvider) defProviders.get(IChatGroupProvider.class.getName());
		}

	}

	/**
	 * 获取默认 或者自定义 花名册提供者
	 * 
	 * @return
	 */
	public IRosterProvider getRosterProvider() {
		if(YYIMChatManager.getInstance().getYmSettings().getRosterLoadedInCustomer()) {
			IRosterProvider provider = (IRosterProvider) cusProviders.get(IRosterProvider.class.getName());
			if(provider == null) {
				throw new RuntimeException("自定义 YMRosterProvider 不能为空");
			}
		return provider;
		} else{
			return (IRosterProvider) defProviders.get(IRosterProvider.class.getName());
		}

	}

	/**
	 * 获取默认 或者自定义 用户提供者
	 * 
	 * @return
	 */
	public IUserProvider getUserProvider() {
		if(YYIMChatManager.getInstance().getYmSettings().getUserLoadedInCustomer()) {
			IUserProvider provider = (IUserProvider) cusProviders.get(IUserProvider.class.getName());
			if(provider == null) {
				throw new RuntimeException("自定义 IUserProvider 不能为空");
			}
			return provider;
		} else{
			return  (IUserProvider) defProviders.get(IUserProvider.class.getName());
		}
	}


	public ITokenProvider getTokenProvider() {
		// Unlike the other getters there is no default to fall back to, so both branches throw
		// when no custom token provider has been registered.
		if(YYIMChatManager.getInstance().getYmSettings().getTokenLoadedInCustomer()) {
			ITokenProvider tokenProvider = (ITokenProvider) cusProviders.get(ITokenProvider.class.getName());
			if(tokenProvider == null) {
				throw new RuntimeException("自定义 ITokenProvider 不能为空");
			}
			return tokenProvider;
		}else{
			throw new RuntimeException("自定义 ITokenProvider 不能为空");
		}
	}
}
