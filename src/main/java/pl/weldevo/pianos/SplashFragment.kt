/*
 * Splash screen that watches MainViewModel's load state, shared with the host activity, and moves
 * to the piano fragment once the state reports success.
 */
package pl.weldevo.pianos

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import base.BaseFragment
import logging.Logger as DebugLog
import navigation.navigate
import pl.weldevo.pianos.repository.State
import pl.weldevo.pianolessons.R

class SplashFragment : BaseFragment() {

    private val mainViewModel by activityViewModels<MainViewModel>()

    private fun navigateToPiano() {
        DebugLog.log("()")
        navigate(R.id.action_splashFragment_to_pianoFragment)
    }

    private fun observeState() {
        DebugLog.log("()")
        // Bound to viewLifecycleOwner, so the observer is removed when the view is destroyed.
        // States that are not successful are only logged and do not navigate.
        mainViewModel.loadState.observe(viewLifecycleOwner, Observer<State<Unit>> {
            DebugLog.log("()%s", it)
            if (it.isSuccessful) {
                navigateToPiano()
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        DebugLog.log("()")
        super.onViewCreated(view, savedInstanceState)
        // Registered once per view, so a restart of the splash does not add a second observer.
        observeState()
    }

    /**
     * Inflates the splash layout without attaching it; the fragment framework adds it to the
     * container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.splash_fragment, container, false)

}
