/*
 * Shows a screen where the user enters a verification code sent to an email given at creation, and
 * passes verify and resend requests to its view model. Three ObservableBooleans on the view model
 * drive the screen: loading toggles the progress indicator, a true verify result runs the
 * completion block, and a true resend flag shows an alert. Callbacks are attached in onViewCreated
 * and detached in onDestroyView. The fragment should be built through newInstance so the email
 * argument and completion block are set before it is shown.
 */
package kr.co.callalin.toy.android.ui.auth.arena.migration.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.toylog.ToyLog
import com.callalin.npaccount.R
import com.callalin.npaccount.databinding.NuiArenaAccountEmailVerificationViewBinding
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.platform.ui.base.NUIFragment
import com.callalin.platform.ui.common.NUIAlertDialog
import kr.co.callalin.npaccount.NXToyLocaleManager
import kr.co.callalin.toy.android.ui.auth.arena.migration.viewmodel.NUIArenaAccountEmailVerificationViewModel

internal class NUIArenaAccountEmailVerificationFragment: NUIFragment() {
	private var binding: NuiArenaAccountEmailVerificationViewBinding? = null
	
	private val verificationViewModel: NUIArenaAccountEmailVerificationViewModel = NUIArenaAccountEmailVerificationViewModel()
	private var completionBlock: (() -> Unit)? = null
	
	private val clickHandler: NUIClickListener = object : NUIClickListener() {
		override fun onSwallowClick(view: View) {
			
			// The email is the argument written by newInstance; if it is missing, an empty string
			// is sent to the view model.
			val accountEmail: String = arguments.getString("accountEmail") ?: ""
			
			if(view.id == R.id.verifyBtn) {
				// A click can arrive after onDestroyView has cleared the binding, and in that case
				// verification is skipped.
				val binding = this@NUIArenaAccountEmailVerificationFragment.binding
					?: return
				
				binding.codeEditText.text.toString().also { code ->
					
					verificationViewModel.verifyCode(
						accountEmail,
						code,
						NXToyCommonPreferenceController.getInstance().uuid
					)
					
					// The field is cleared right after the code is handed over, so the next
					// attempt starts from an empty field.
					binding.codeEditText.text.clear()
				}
				
			} else if(view.id == R.id.resendBtn) {
				val ui = NXToyCommonPreferenceController.getInstance()
				
				ToyLog.dd("locale:"+ui.locale+",  uuid:"+ui.uuid+" ")
				
				verificationViewModel.resendCode(
					accountEmail,
					ui.locale,
					ui.uuid
				)
			} else if(view.id == R.id.cancelClickableTextView) {
				navigationController?.close(this@NUIArenaAccountEmailVerificationFragment)
			}
		}
	}
	/**
	 * One callback object serves all three observables, and identity comparison with === tells
	 * which one changed.
	 */
	private val propertyChangeObserver = object : Observable.OnPropertyChangedCallback() {
		override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
			if(sender === verificationViewModel.isLoading) {
				if((sender as ObservableBoolean).get())
					progressController?.showProgress()
				else
					progressController?.hideProgress()
			} else if (sender === verificationViewModel.verifyResult) {
				// Only a change to true counts. A false result leaves the block in place, so a
				// later success can still run it.
				if((sender as ObservableBoolean).get()) {
					val block = completionBlock
					
					block?.invoke()
					
					// Clearing the field makes the block run at most once, even if verifyResult
					// becomes true again.
					completionBlock = null
				}
			} else if (sender === verificationViewModel.didResendCode) {
				if((sender as ObservableBoolean).get()) {
					val text = NXToyLocaleManager.getInstance(applicationContext).getString(R.string.npres_auth_arena_send_verification_code_success)
					
					showAlertMessage(text)
				}
			}
		}
	}
	@Deprecated("Deprecated in Java")
	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		binding = DataBindingUtil.inflate(
			inflater,
			R.layout.nui_arena_account_email_verification_view,
			container,
			false
		)
		
		return binding?.root
	}
	@Deprecated("Deprecated in Java")
	override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		
		// Callbacks are registered only when inflation produced a binding. Assigning
		// binding.viewModel lets the layout read the same view model instance.
		binding?.also { binding ->
			verificationViewModel.also {
				it.isLoading.addOnPropertyChangedCallback(propertyChangeObserver)
				it.verifyResult.addOnPropertyChangedCallback(propertyChangeObserver)
				it.didResendCode.addOnPropertyChangedCallback(propertyChangeObserver)
				
				binding.viewModel = it
			}
			
			
			// 텍스트 설정
			NXToyLocaleManager.getInstance(applicationContext).also { locale ->
				binding.descriptionTextView.text = locale.getString(R.string.npres_auth_arena_reset_password_verify_description)
				binding.codeEditText.hint = locale.getString(R.string.npres_auth_arena_verify_code_hint)
				binding.resendBtn.also { btn ->
					btn.setOnClickListener(clickHandler)
					btn.text = locale.getString(R.string.npres_auth_arena_reset_password_resend)
				}
				binding.verifyBtn.also { btn ->
					btn.setOnClickListener(clickHandler)
					btn.text = locale.getString(R.string.npres_auth_arena_email_verify)
				}
				binding.cancelClickableTextView.also { btn ->
					btn.setOnClickListener(clickHandler)
					btn.text = locale.getString(R.string.npres_auth_arena_cancel)
				}
			}
		}
	}
	
	@Deprecated("Deprecated in Java")
	override fun onDestroyView() {
		super.onDestroyView()
		
		binding = null
		
		// This mirrors the registration in onViewCreated, so the view model stops calling into
		// this fragment once its view is gone.
		verificationViewModel.also {
			it.isLoading.removeOnPropertyChangedCallback(propertyChangeObserver)
			it.verifyResult.removeOnPropertyChangedCallback(propertyChangeObserver)
			it.didResendCode.removeOnPropertyChangedCallback(propertyChangeObserver)
		}
	}
	
	/**
	 * Both the confirm button and cancelling the dialog invoke completion, so a caller's block
	 * runs whichever way the alert is dismissed. The resend alert passes none.
	 */
	private fun showAlertMessage(message: String, completion: (() -> Unit)? = null) {
		
		NXToyLocaleManager.getInstance(applicationContext).also { locale ->
			NUIAlertDialog(activity).apply {
				setMessage(message)
				setPositiveButton(locale.getString(R.string.confirm)) { _ ->
					completion?.invoke()
				}
				setOnCancelListener { _ ->
					completion?.invoke()
				}
			}.show()
		}
	}
	
	companion object {
		/**
		 * The email travels in the arguments Bundle, but the completion block is kept only in a
		 * field, so it is set on the instance directly.
		 */
		fun newInstance(email: String, completionBlock: () -> Unit): NUIArenaAccountEmailVerificationFragment {
			return NUIArenaAccountEmailVerificationFragment().also {
				
				it.arguments = Bundle().apply {
					putString("accountEmail", email)
				}
				
				it.completionBlock = completionBlock
			}
		}
	}
}
